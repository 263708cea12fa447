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
            long skipped = source.skip(skip);
            // A stream that ends before the offset can skip no further.
            if (skipped <= 0) {
                throw new IOException();
            }
            skip -= skipped;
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
                    String parent = path.substring(0, i);
                    String left = parent.substring(0, parent.lastIndexOf('/'));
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
                            int entry = ("".charAt(i) - 2) * 3;
                            int start = 1 + "".charAt(entry + 2) * "".charAt(0);
                            String resName = "".substring(start, "".indexOf('\0', start));
                            DataInputStream is = new DataInputStream(path.getClass().getResourceAsStream(resName));
                            is.skipBytes("".charAt(entry));
                            byte[] imageData = new byte["".charAt(entry + 1)];
                            is.readFully(imageData);
                            is.close();
                            return Image.createImage(imageData, 0, imageData.length);
                        }
                    }
                }
            }
        } catch (Throwable t) {throw rethrow$(t);}
    }


  /**
   * Returns an input stream reading the given resource, or null if the
   * resource could not be found. A path that does not start with '/' is
   * taken relative to the package of the given class.
   *
   * @param clazz the class used to load the resource.
   * @param path package and file name of the desired file.
   * @exception NullPointerException if clazz or path is null.
   */
  public static InputStream openResource (Class clazz, String path) {
    if (clazz == null)
      throw new NullPointerException ();
    int index = 0;
    if (path.length () != 0) {
      if (path.charAt (0) != '/') {
        String className = clazz.getName ();
        int period = className.lastIndexOf ('.');
        path = className.substring (0, period + 1).replace ('.', '/') + path;
      }
      path = path.replace ('\\', '/');

      while ((index = path.indexOf ("")) != -1)
        path = path.substring (0, index) + path.substring (index+2);

      // Drop the segment in front of each match; a match at the start is invalid
      while (true) {
        index = path.indexOf ("");
        if (index == -1)
          break;
        if (index == 0)
          return null;
        String parent = path.substring (0, index);
        path = parent.substring (0, parent.lastIndexOf ('/')) +
          path.substring (index+3);
      }
    }

    // Look the path up in the resource index
    int length = path.length ();
    index = 0;
    while ((index = "".indexOf (path, index + 1)) != -1) {
      if (""
          .charAt (index - 1) != 0)
        continue;
      index += length;
      if (""
          .charAt (index + 1) != 0)
        continue;
      char type = "".charAt (index);
      if (type == 1)
        // Uncompressed data
        return clazz.getResourceAsStream (path);

      // Compressed data, get offset/limit/resource name
      int entry = (type - 2) * 3;
      int start = 1 + ""
              .charAt (entry + 2) * ""
              .charAt (0);
      String cpath = ""
              .substring (start, ""
                             .indexOf (0, start));
      try {
        return new LimitedInputStream (clazz.getResourceAsStream (cpath), 
                                       ""
                                       .charAt (entry), 
                                       ""
                                       .charAt (entry + 1));
      } catch (IOException e) {
        // We return null.
        break;
      }
    }
    return null;
  }

  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
