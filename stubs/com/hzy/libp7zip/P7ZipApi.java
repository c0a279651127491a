// Stand-in for libp7zip (com.hzy.libp7zip.P7ZipApi): runs a 7z command line with the 7-Zip program installed on the
// host (`7z`, Debian p7zip-full) and returns its exit code (0 = success).
package com.hzy.libp7zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class P7ZipApi {

    public static int executeCommand(String command) {
        try {
            ProcessBuilder pb = new ProcessBuilder(split(command)).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
            // File names are UTF-8 (Chinese folder names among them).
            pb.environment().put("LC_ALL", "C.UTF-8");
            Process p = pb.start();
            InputStream in = p.getInputStream();
            byte[] buf = new byte[8192];
            while (in.read(buf) != -1) {
                // drained so 7z never blocks on a full pipe
            }
            return p.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /** Splits at unquoted blanks; single or double quotes group a part and are removed. */
    static List<String> split(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean inArg = false;
        char quote = 0;
        for (char ch : command.toCharArray()) {
            if (quote != 0) {
                if (ch == quote) quote = 0;
                else cur.append(ch);
            } else if (ch == '\'' || ch == '"') {
                quote = ch;
                inArg = true;
            } else if (Character.isWhitespace(ch)) {
                if (inArg) {
                    args.add(cur.toString());
                    cur.setLength(0);
                    inArg = false;
                }
            } else {
                cur.append(ch);
                inArg = true;
            }
        }
        if (inArg) args.add(cur.toString());
        return args;
    }
}
