// Stand-in for the save server (save.php) that SaveSendForm talks to, on this machine's loopback only.
// POST save.php?...&file=info|save&index=N&date=(STAMP) stores the body as FOLDER/UID/STAMP/FILE.N and
// answers OK; save.bin is then the save.0, save.1, ... chunks of that upload in a row.
// GET save.php?...&load=save.bin&size=1 answers its length in decimal, &pos=P&len=L its bytes P..P+L;
// both answer NG when nothing was uploaded (or the range lies outside it).
// Start: java stubs/savephp/SaveServer.java PORT FOLDER   (tests: SaveServer.start(port, folder)).
package savephp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class SaveServer implements HttpHandler
{
    private static final byte[] NG = "NG".getBytes(StandardCharsets.US_ASCII);
    private final File folder;

    private SaveServer(File folder)
    {
        this.folder = folder;
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port); stop it with stop(0). */
    public static HttpServer start(int port, File folder) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new SaveServer(folder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        if(args.length < 2)
        {
            System.err.println("usage: SaveServer PORT FOLDER");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("save.php stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/ storing in " + args[1]);
    }

    public void handle(HttpExchange ex) throws IOException
    {
        byte[] answer = NG;
        int status = 200;
        try
        {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            File user = new File(folder, name(q.get("uid")));
            if(!ex.getRequestURI().getPath().endsWith("/save.php"))
                status = 404;
            else if(ex.getRequestMethod().equals("POST") && q.get("file") != null)
            {
                File upload = new File(user, name(q.get("date")));
                upload.mkdirs();
                Files.write(new File(upload, name(q.get("file")) + "." + Integer.parseInt(q.get("index"))).toPath(), readAll(ex.getRequestBody()));
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for(int i = 0; new File(upload, "save." + i).isFile(); i++)
                    all.write(Files.readAllBytes(new File(upload, "save." + i).toPath()));
                if(all.size() > 0)
                    Files.write(new File(user, "save.bin").toPath(), all.toByteArray());
                answer = "OK".getBytes(StandardCharsets.US_ASCII);
            }
            else if("save.bin".equals(q.get("load")) && new File(user, "save.bin").isFile())
            {
                byte[] bin = Files.readAllBytes(new File(user, "save.bin").toPath());
                if(q.get("size") != null)
                    answer = String.valueOf(bin.length).getBytes(StandardCharsets.US_ASCII);
                else
                {
                    int pos = Integer.parseInt(q.get("pos"));
                    int len = Integer.parseInt(q.get("len"));
                    if(pos >= 0 && len > 0 && pos < bin.length)
                        answer = Arrays.copyOfRange(bin, pos, Math.min(bin.length, pos + len));
                }
            }
        }
        catch(RuntimeException e)
        {
            status = 400;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(status, answer.length);
        OutputStream out = ex.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static Map<String, String> query(String raw)
    {
        Map<String, String> q = new HashMap<String, String>();
        if(raw != null)
            for(String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                if(eq > 0)
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    /** A query value as a safe file name: letters, digits, '.', '_' and '-', not starting with '.'. */
    private static String name(String value)
    {
        String s = value == null ? "" : value.replaceAll("[^A-Za-z0-9._-]", "_");
        return s.isEmpty() || s.startsWith(".") ? "_" + s : s;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for(int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
