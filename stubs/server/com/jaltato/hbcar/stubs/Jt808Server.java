// Stand-in for the JT/T 808 platform that LinkService talks to (the app calls it "platform.example":5051).
// Test-side only, JDK only, own code written from the public JT/T 808 standard; never compiled into the app.
// A TCP server on 127.0.0.1 (port 0 = any free port). It accepts terminals, splits the byte stream on 0x7e,
// un-escapes (7d 02 -> 7e, 7d 01 -> 7d), checks the XOR checksum, records each frame, and answers:
// 0x0100 register -> 0x8100 (result 0 + auth code "AUTH" + phone number); every other terminal message ->
// 0x8001 general reply (result 0; for 0x0102 result 1 unless the body is the auth code it hands that terminal).
// Point the app at it with -Dhbcar.jt808=127.0.0.1:<port()>.
package com.jaltato.hbcar.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Jt808Server {

    /** One frame as received. */
    public static class Message {
        public final int id;          // message id
        public final String phone;    // terminal phone number (BCD[6] as 12 digits)
        public final byte[] body;     // un-escaped message body
        public final byte[] raw;      // the frame exactly as it came over the wire, with both 0x7e
        public final boolean xorOk;   // checksum matched

        Message(int id, String phone, byte[] body, byte[] raw, boolean xorOk) {
            this.id = id;
            this.phone = phone;
            this.body = body;
            this.raw = raw;
            this.xorOk = xorOk;
        }
    }

    private static final Charset GBK = Charset.forName("GBK");
    private static ServerSocket server;
    private static final List<Message> received = Collections.synchronizedList(new ArrayList<>());
    private static final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private static int serial = 0;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        received.clear();
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket s = server;
        Thread t = new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    Socket c = s.accept();
                    clients.add(c);
                    Thread r = new Thread(() -> serve(c), "jt808-client");
                    r.setDaemon(true);
                    r.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "jt808-accept");
        t.setDaemon(true);
        t.start();
    }

    public static synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        server = null;
        synchronized (clients) {
            for (Socket c : clients) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    public static int port() {
        return server.getLocalPort();
    }

    /** Copy of the frames received so far, in order. */
    public static List<Message> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Number of terminals connected right now. */
    public static int connected() {
        synchronized (clients) {
            int n = 0;
            for (Socket c : clients) if (!c.isClosed()) n++;
            return n;
        }
    }

    private static void serve(Socket c) {
        try {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            boolean inFrame = false;
            int b;
            while ((b = in.read()) >= 0) {
                if (b != 0x7e) {
                    if (inFrame) frame.write(b);
                    continue;
                }
                if (!inFrame || frame.size() == 0) {
                    inFrame = true;
                    continue;
                }
                byte[] escaped = frame.toByteArray();
                frame.reset();
                byte[] raw = new byte[escaped.length + 2];
                raw[0] = 0x7e;
                System.arraycopy(escaped, 0, raw, 1, escaped.length);
                raw[raw.length - 1] = 0x7e;
                byte[] d = unescape(escaped);
                if (d.length < 13) continue;
                int x = 0;
                for (int i = 0; i < d.length - 1; i++) x ^= d[i];
                boolean xorOk = (x & 0xff) == (d[d.length - 1] & 0xff);
                int id = u16(d, 0);
                int props = u16(d, 2);
                // Only the subpackage flag is read here: a split message's 4-byte package item is
                // skipped, but its pieces are never joined, so each arrives as its own Message.
                // The encryption bits that the JT/T 808 standard defines (bits 10 to 12, bit 10
                // for RSA) are ignored, and the body is kept as received.
                int head = (props & 0x2000) != 0 ? 16 : 12;
                int len = props & 0x03ff;
                StringBuilder phone = new StringBuilder();
                for (int i = 4; i < 10; i++) phone.append(String.format("%02X", d[i] & 0xff));
                int sn = u16(d, 10);
                byte[] body = new byte[Math.max(0, Math.min(len, d.length - 1 - head))];
                System.arraycopy(d, head, body, 0, body.length);
                received.add(new Message(id, phone.toString(), body, raw, xorOk));
                if (!xorOk) continue;
                byte[] phoneBcd = new byte[6];
                System.arraycopy(d, 4, phoneBcd, 0, 6);
                if (id == 0x0100) {
                    byte[] code = ("AUTH" + phone).getBytes(GBK);
                    byte[] r = new byte[3 + code.length];
                    r[0] = (byte) (sn >> 8);
                    r[1] = (byte) sn;
                    r[2] = 0;
                    System.arraycopy(code, 0, r, 3, code.length);
                    send(out, 0x8100, phoneBcd, r);
                } else if (id < 0x8000 && id != 0x0001) {
                    int result = 0;
                    if (id == 0x0102) {
                        result = new String(body, GBK).equals("AUTH" + phone) ? 0 : 1;
                    }
                    send(out, 0x8001, phoneBcd, new byte[]{(byte) (sn >> 8), (byte) sn, (byte) (id >> 8), (byte) id, (byte) result});
                }
            }
        } catch (IOException ignored) {
        } finally {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static synchronized void send(OutputStream out, int id, byte[] phoneBcd, byte[] body) throws IOException {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write(id >> 8);
        m.write(id);
        m.write(body.length >> 8);
        m.write(body.length);
        m.write(phoneBcd);
        m.write(serial >> 8);
        m.write(serial);
        serial = (serial + 1) & 0xffff;
        m.write(body);
        byte[] d = m.toByteArray();
        int x = 0;
        for (byte v : d) x ^= v;
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x7e);
        for (int i = 0; i <= d.length; i++) {
            int v = i < d.length ? d[i] & 0xff : x & 0xff;
            if (v == 0x7e) {
                f.write(0x7d);
                f.write(0x02);
            } else if (v == 0x7d) {
                f.write(0x7d);
                f.write(0x01);
            } else {
                f.write(v);
            }
        }
        f.write(0x7e);
        out.write(f.toByteArray());
        out.flush();
    }

    private static byte[] unescape(byte[] e) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < e.length; i++) {
            if (e[i] == 0x7d && i + 1 < e.length) {
                // The standard defines only 7d 01 and 7d 02 as escapes; here any other byte after
                // 0x7d is also taken as 7d, and a lone 0x7d ending the frame is kept.
                o.write(e[++i] == 0x02 ? 0x7e : 0x7d);
            } else {
                o.write(e[i]);
            }
        }
        return o.toByteArray();
    }

    private static int u16(byte[] b, int off) {
        return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
    }
}
