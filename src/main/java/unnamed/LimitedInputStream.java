package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class LimitedInputStream extends InputStream {

    private InputStream source;
    private int position;
    private int limit;

    public int read() throws IOException {
        if (this.position < this.limit) {
            position++;
            return source.read();
        }
        return -1;
    }

    public int available() {
        return limit - position;
    }

    public void close() throws IOException {
        source.close();
    }

    public LimitedInputStream(InputStream source, int skip, int limit) throws IOException {
        this.source = source;
        this.limit = limit;
        while(skip > 0) {
            skip -= source.skip(skip);
        }
    }

    public static Image loadImage(String path) {
        try {
            if (path.length() != 0) {
                if (path.charAt(0) != '/') {
                    path = "".concat(path);
                }
                    path = path.replace('\\', '/');
                for (int i; (i = path.indexOf("")) != -1; ) {
                    String left = path.substring(0, i);
                    String right = path.substring(i + 2);
                    path = left + right;
                }
                for (int i; (i = path.indexOf("")) != -1; ) {
                    if (i == 0) throw new IOException();
                    String ppath = path.substring(0, i);
                    String left = ppath.substring(0, ppath.lastIndexOf('/'));
                    String right = path.substring(i + 3);
                    path = left + right;
                }
            }
            // Scan the resource index for a '\0'-delimited entry matching the path
            int i = 0;
            while (true) {
                i = "".indexOf(path, i + 1);
                if (i == -1) {
                    throw new IOException();
                }
                if ("".charAt(i - 1) == '\0') {
                    i += path.length();
                    if ("".charAt(i + 1) == '\0') {

                        if ("".charAt(i) == 1) {
                            return Image.createImage(path);
                        } else {
                            int mid = ("".charAt(i) - 2) * 3;
                            int cut = 1 + "".charAt(mid + 2) * "".charAt(0);
                            String resName = "".substring(cut, "".indexOf('\0', cut));
                            DataInputStream is = new DataInputStream(path.getClass().getResourceAsStream(resName));
                            is.skipBytes("".charAt(mid));
                            byte[] imageData = new byte["".charAt(mid + 1)];
                            is.readFully(imageData);
                            is.close();
                            return Image.createImage(imageData, 0, imageData.length);
                        }
                    }
                }
            }
        } catch (Throwable t) {throw rethrow$(t);}
    }

}
