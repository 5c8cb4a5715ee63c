/*
 * Checked exception carrying an int size, set by the constructor and returned by getSize.
 */
package TelsaRix.Util.Upload;

/** ファイルアップロード用のファイルサイズが大きすぎる */
public class FileUploadSizeOverException extends Exception {
    int mSize;

    public FileUploadSizeOverException(int size) { mSize = size; }
    public int getSize() { return mSize; }
}
