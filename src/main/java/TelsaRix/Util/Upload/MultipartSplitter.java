/*
 * Splits a multipart request body into form values and saved files, keyed by each part's name. The
 * constructor takes the boundary from the content type, reads the input one line at a time and
 * hands each line to the current SplitState, whose transit returns the next state: Empty waits for
 * a delimiter, FoundBoundary reads the part's headers, and Value or File collects the body. The
 * states share the outer fields: they record results in mParts, build file paths from mRootPath,
 * mNumOfFiles and mFileSuffix, and send body lines through writeLine, which keeps pending line-end
 * bytes in mHeld. All parsing finishes inside the constructor, so get only reads the finished
 * table.
 */
package TelsaRix.Util.Upload;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;

import javax.servlet.ServletInputStream;

/**
 * 複数のパートで構成されるMIME Multipart形式のデータをパートごとに
 * 分割し、フォーム要素と対応する値、もしくは、ファイルへのパスの
 * 対応表を作る。フォーム要素とはWebページ中の<form>～</form>要素中の
 * <input>要素を表す。
 */
public class MultipartSplitter {

    /**
     * パース状態。
     * 遷移メソッドtransitに1行ずつデータを渡すことで、
     * パートごとに内容を切り出す。
     */
    interface SplitState {
        /**
         * 1行分のデータを処理し、次の状態を返す。
         */
        SplitState transit(byte[] buf, int size);
    }

    /**
     * Boundary文字列を探している状態
     */
    class SplitStateEmpty
        implements SplitState
    {
        public SplitStateEmpty() { }

        /**
         * Skips any preamble: the line is lower-cased and compared against the lower-cased
         * delimiter, and only a line containing it moves on to header parsing.
         */
        public SplitState transit(byte[] buf, int size) {
            SplitState res = this;
            String buffer = new String(buf, 0, size).toLowerCase();
            if (buffer.indexOf(mBeginBoundary) >= 0) {
                res = new SplitStateFoundBoundary();
            }

            return res;
        }
    }        

    /**
     * Boundary文字列を発見したことのパース状態。
     */
    class SplitStateFoundBoundary
        implements SplitState
    {
        /**
         * Clears the pending line-end bytes, so a newline held back from the previous part is
         * never written into the next one.
         */
        public SplitStateFoundBoundary() { mHeld = new byte[0]; }

        public SplitState transit(byte[] buf, int size) {
            SplitState res = this;
            String buffer = new String(buf, 0, size);
            String lowbuffer = buffer.toLowerCase();
            // Header lines other than Content-Disposition leave the state unchanged; only the
            // disposition line decides what kind of part follows.
            if (lowbuffer.startsWith(mContentDispositionStr)) {
                int keystart = lowbuffer.indexOf(mParamNameStr);
                // The search starts one byte past the first name byte, so for name="f" the closing
                // quote right after f is found, while an empty name="" skips its own quote and
                // looks further on.
                int keyend = lowbuffer.indexOf(mParamEndStr,
                                               keystart
                                               + mParamNameStr.length()
                                               + 1);
                if (keystart > -1 && keyend > -1) {
                    // The key is cut from the original line, not the lower-cased copy, so the form
                    // name keeps its case.
                    String key = buffer.substring(keystart
                                                  + mParamNameStr.length(),
                                                  keyend);

                    int valuestart = lowbuffer.indexOf(mParamFileNameStr);
                    int valueend = lowbuffer.indexOf(mParamEndStr,
                                                     valuestart
                                                     + mParamFileNameStr.length()
                                                     + 1);
                    // A part counts as a file only when a closing quote is found after filename=";
                    // by the same offset rule, a line ending in filename="" with no later quote is
                    // handled as a plain value.
                    if (valuestart > -1 && valueend > -1) {
                        res = new SplitStateFile(key);
                    } else {
                        res = new SplitStateValue(key);
                    }
                } else {
                    // Without a quoted name the part is dropped and the parser waits for the next
                    // delimiter.
                    res = new SplitStateEmpty();
                }
            }

            return res;
        }
    }

    /**
     * フォームを発見した状態
     */
    class SplitStateValue
        implements SplitState
    {
        String mName;
        /**
         * Stays null until the blank line that ends the part's headers; only the lines after it
         * are collected as the value.
         */
        ByteArrayOutputStream mValue;

        public SplitStateValue(String name) {
            mName = name;
            mValue = null;
        }

        public SplitState transit(byte[] buf, int size) {
            SplitState res = this;
            String buffer = new String(buf, 0, size);
            String lowbuffer = buffer.toLowerCase();
            
            if (lowbuffer.indexOf(mBeginBoundary) != -1) {
                // The collected bytes become a String in the platform default charset; the line
                // end before the delimiter was held back by writeLine, so it is not part of the
                // value. A later part with the same name replaces this entry.
                mParts.put(mName, mValue.toString());

                res = new SplitStateFoundBoundary();
            } else if (lowbuffer.indexOf(mEndBoundary) != -1) {
                mParts.put(mName, mValue.toString());

                res = new SplitStateEmpty();
            } else if (mValue == null) {
                // 見出しの後の空行
                mValue = new ByteArrayOutputStream();
            } else {
                try {
                    // Goes through the shared writeLine, so a line's newline is written only once
                    // another content line follows it.
                    writeLine(mValue, buf, size);
                } catch (IOException ex) {
                    // ByteArrayOutputStreamは例外を投げない
                }
            }
            
            return res;
        }
    }

    /**
     * ファイル：新しいファイルをディスクにつくる状態。
     * content-typeの行を読みとり，テキストファイルならSplitStateTextFileContent
     * へ，バイナリファイルならSplitStateBinFileContentを返す。
     */
    class SplitStateFile
        implements SplitState
    {
        String mName;

        public SplitStateFile(String name) {
            mName = name;
        }

        public SplitState transit(byte[] buf, int size) {
            SplitState res = this;
            String buffer = new String(buf, 0, size).toLowerCase();

            // Header lines before Content-Type are ignored; no file is opened until that line
            // arrives.
            if (buffer.startsWith(mContentTypeStr)) {
                // content-type:の後ろを取り出す
                int delimiter = buffer.indexOf(" ");

                // The type is everything after the first space of the lower-cased line, so
                // "Content-Type: image/png" gives "image/png" followed by the line end.
                if (delimiter != -1) {
                    // Each file part gets its own path from the shared counter: with root /tmp and
                    // suffix .dat the first file is /tmp/upload0.dat and the next
                    // /tmp/upload1.dat.
                    String type = buffer.substring(delimiter + 1);
                    // ファイルごとに別のパスにする
                    String path = new StringBuffer().append(mRootPath)
                        .append(mFileName).append(mNumOfFiles++)
                        .append(mFileSuffix).toString();

                    // Any type containing "text", such as text/plain, goes to the text state;
                    // others, such as image/png, go to the binary state. If the file cannot be
                    // opened the part is skipped.
                    if (type.indexOf("text") == -1) {
                        try {
                            DataOutputStream output =
                                new DataOutputStream(new FileOutputStream(path));
                            res = new SplitStateBinFileContent(mName, path, output);
                        } catch (IOException ex) {
                            res = new SplitStateEmpty();
                        }
                    } else {
                        try {
                            OutputStream output = new FileOutputStream(path);
                            res = new SplitStateTextFileContent(mName, path, output);
                        } catch (IOException ex) {
                            res = new SplitStateEmpty();
                        }
                    }
                } else {
                    // invalid content-type
                    res = new SplitStateEmpty();
                }
            }

            return res;
        }
    }

    /**
     * テキストファイル：受け取ったバイト列を文字に直さずにそのまま書く。
     */
    class SplitStateTextFileContent
        implements SplitState
    {
        String mName;
        String mFileName;
        OutputStream mWriter;
        /**
         * True until the blank line after the part headers has passed; that line is dropped rather
         * than written.
         */
        boolean mFirstLine;

        public SplitStateTextFileContent(String name, String filename, OutputStream writer) {
            mName = name;
            mFileName = filename;
            mWriter = writer;
            mFirstLine = true;
        }
            
        public SplitState transit(byte[] buf, int size) {
            SplitState res = this;
            String buffer = new String(buf, 0, size);
            String lowbuffer = buffer.toLowerCase();
            
            try {
                if (lowbuffer.indexOf(mBeginBoundary) != -1) {
                    // The path is recorded before the stream is closed, so if closing fails the
                    // outer catch moves to Empty with the entry already stored.
                    mParts.put(mName, mFileName);
                    mWriter.close();

                    res = new SplitStateFoundBoundary();
                } else if (lowbuffer.indexOf(mEndBoundary) != -1) {
                    mParts.put(mName, mFileName);
                    mWriter.close();

                    res = new SplitStateEmpty();
                } else {
                    if (!mFirstLine) {
                        try {
                            writeLine(mWriter, buf, size);
                        } catch (IOException ex) {
                            // A failed write closes the file and abandons the part; its path never
                            // reaches mParts, and the partly written file is left where it is.
                            mWriter.close();
                            res = new SplitStateEmpty();
                        }
                    } else {
                        mFirstLine = false;
                    }
                }
            } catch (IOException ex) {
                res = new SplitStateEmpty();
            }
            
            return res;
        }
    }

    /**
     * Writes a non-text file part; it behaves line for line like the text state, differing only in
     * the stream that SplitStateFile passes in.
     */
    class SplitStateBinFileContent
        implements SplitState
    {
        String mName;
        String mFileName;
        OutputStream mStream;
        boolean mFirstLine;

        public SplitStateBinFileContent(String name, String filename, OutputStream stream) {
            mName = name;
            mFileName = filename;
            mStream = stream;
            mFirstLine = true;
        }

        public SplitState transit(byte[] buf, int size) {
            SplitState res = this;
            String buffer = new String(buf, 0, size);
            String lowbuffer = buffer.toLowerCase();
            
            try {
                if (lowbuffer.indexOf(mBeginBoundary) != -1) {
                    mParts.put(mName, mFileName);
                    mStream.close();

                    res = new SplitStateFoundBoundary();
                } else if (lowbuffer.indexOf(mEndBoundary) != -1) {
                    mParts.put(mName, mFileName);
                    mStream.close();

                    res = new SplitStateEmpty();
                } else {
                    if (!mFirstLine) {
                        try {
                            writeLine(mStream, buf, size);
                        } catch (IOException ex) {
                            mStream.close();
                            res = new SplitStateEmpty();
                        }
                    } else {
                        mFirstLine = false;
                    }
                }
            } catch (IOException ex) {
                res = new SplitStateEmpty();
            }
            
            return res;
        }
    }

    /**
     * Searched for in the lower-cased content type; everything after it becomes the boundary.
     */
    static final String mBoundaryKeyStr = "boundary=";
    static final String mContentDispositionStr = "content-disposition";
    static final String mParamNameStr = "name=\"";
    static final String mParamFileNameStr = "filename=\"";
    static final String mParamEndStr = "\"";
    static final String mContentTypeStr = "content-type:";
    /**
     * Prefix of each saved file's name, placed between the root path and the file counter.
     */
    static final String mFileName = "/upload";
    /**
     * Maximum bytes per readLine call; a longer line arrives as several pieces, each passed to
     * transit on its own.
     */
    static final int mBufSize = 8192;

    /**
     * フォーム要素のIDもしくは名前をキー、その値をバリューに
     * 持つハッシュ表
     */
    Hashtable mParts;
 
    /**
     * パーツの開始を表す注目する文字列
     */
    String mBeginBoundary;

    /**
     * パーツの終了を表す注目する文字列
     */
    String mEndBoundary;

    /**
     * アップロードされたデータを格納するパスのルートパス
     */
    String mRootPath;

    /**
     * 保存ファイル名に付加する文字列
     */
    String mFileSuffix;

    /**
     * 分割前の入力ストリーム
     */
    ServletInputStream mStream;

    /**
     * これまでに保存したファイルの数
     */
    int mNumOfFiles;

    /**
     * 書かずにおいている行末の改行
     */
    byte[] mHeld;

    /**
     * 1行分のデータを書く。境界の直前の改行は境界に属するので、行末の改行は
     * 次の行が来るまで書かずにおく。バッファの端で'\r'と'\n'が分かれても同じ。
     */
    void writeLine(OutputStream output, byte[] buf, int size) throws IOException {
        // Counts the trailing line-end bytes to hold back: "abc\r\n" holds 2, "abc\n" or a piece
        // ending in "\r" holds 1, "abc" holds 0.
        int held = size > 0 && (buf[size - 1] == '\n' || buf[size - 1] == '\r') ? 1 : 0;
        if (size > 1 && buf[size - 2] == '\r' && buf[size - 1] == '\n') held = 2;
        // A lone "\n" right after a piece that ended in "\r" completes a CRLF split across reads:
        // both bytes stay held and nothing is written.
        if (size == 1 && buf[0] == '\n' && mHeld.length == 1 && mHeld[0] == '\r') {
            mHeld = new byte[] { '\r', '\n' };
        } else {
            // Writes the bytes held from the previous line first, since a line has now followed
            // them, then this line without its end, and holds that end; for "abc\r\n" then
            // "def\r\n" the output is "abc\r\ndef" with "\r\n" still held.
            output.write(mHeld);
            output.write(buf, 0, size - held);
            mHeld = Arrays.copyOfRange(buf, size - held, size);
        }
    }

    /**
     * Parses the whole body before returning. Throws FileUploadNotSupportException when the
     * content type has no boundary=, and lets an IOException from reading pass out.
     */
    public MultipartSplitter(String type, ServletInputStream input,
                             String path, String suffix)
        throws IOException, FileUploadNotSupportException
    {
        mParts = new Hashtable();
        mStream = input;
        mRootPath = path;
        mFileSuffix = suffix;

        // Lower-casing here makes the delimiters lower case, matching the lower-cased lines they
        // are compared with.
        type = type.toLowerCase();
        
        // get boundary keyword
        int boundarykeypos = type.indexOf(mBoundaryKeyStr);
        if (boundarykeypos == -1) {
            throw new FileUploadNotSupportException();
        } else {
            int boundarypos = boundarykeypos + mBoundaryKeyStr.length();
            // For "multipart/form-data; boundary=AbC" the delimiters are "--abc" and "--abc--".
            mBeginBoundary = new StringBuffer().append("--")
                .append(type.substring(boundarypos)).toString();
            mEndBoundary = new StringBuffer().append("--")
                .append(type.substring(boundarypos)).append("--").toString();
        }
        
        // split input stream
        byte[] buffer = new byte[mBufSize];        
        int len = 0;
        SplitState state = new SplitStateEmpty();
        // readLine returns -1 at end of input; otherwise each line is passed with its terminator,
        // as readLine keeps it.
        while ((len = mStream.readLine(buffer, 0, buffer.length)) > -1) {
            state = state.transit(buffer, len);
        }
    }

    /**
     * 指定IDのフォーム要素に対応する値を取り出す
     * @param id フォーム要素の固有ID
     * @return id に対応する入力値。id に対応するフォーム要素がない場合
     * にはnull
     */
    public String get(String id) {
        // Returns the text of a plain part or the saved file path of a file part, and null when no
        // part had that name.
        return (String)mParts.get(id);
    }
}
