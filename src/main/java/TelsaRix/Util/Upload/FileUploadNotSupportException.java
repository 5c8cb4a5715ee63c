package TelsaRix.Util.Upload;

/** ファイルアップロード用のフォームではない */
public class FileUploadNotSupportException extends Exception {
}
