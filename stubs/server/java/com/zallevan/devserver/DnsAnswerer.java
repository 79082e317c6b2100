// Part of the backend stand-in (DevServer): the name server on this machine (UDP 127.0.0.1:53, system property
// devserver.dnsPort, 0 for none) for the resolvers that ask one by address rather than through the JVM's hosts file:
// happy-dns (the Qiniu uploader's DnsManager, PPImageUploader) asks the system's resolver (net.dns1) and the address
// of its setting pp.qiniu.dns, both 127.0.0.1 here. Each name of the hosts file is answered with the stand-in's
// address (an A record); any other name is answered "no such name", so no query goes further.
package com.zallevan.devserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

class DnsAnswerer implements Runnable {
    private final DatagramSocket socket;
    private final Set<String> names;
    private final byte[] address;

    DnsAnswerer(String bind, int port, Set<String> names) throws IOException {
        this.socket = new DatagramSocket(new InetSocketAddress(bind, port));
        this.names = names;
        this.address = InetAddress.getByName(bind).getAddress();
        Thread thread = new Thread(this, "devserver-dns");
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                byte[] answer = answer(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (answer != null) {
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    System.out.println("[devserver] dns: " + e);
                }
            }
        }
    }

    /** The answer to one query: its id and question, then an A record of the address for a known name */
    private byte[] answer(byte[] query) throws IOException {
        if (query.length < 12) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        int pos = 12;
        while (pos < query.length && query[pos] != 0) {
            int len = query[pos] & 0xff;
            if (name.length() > 0) {
                name.append('.');
            }
            name.append(new String(query, pos + 1, len, java.nio.charset.StandardCharsets.US_ASCII));
            pos += len + 1;
        }
        int questionEnd = pos + 5; // the zero label, type, class
        if (questionEnd > query.length) {
            return null;
        }
        int type = ((query[pos + 1] & 0xff) << 8) | (query[pos + 2] & 0xff);
        boolean known = names.contains(name.toString().toLowerCase(Locale.ROOT));
        boolean answers = known && type == 1;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(query, 0, 2);                      // id
        out.writeShort(known ? 0x8180 : 0x8183);     // a response, recursion desired and available; or no such name
        out.writeShort(1);                           // one question
        out.writeShort(answers ? 1 : 0);
        out.writeShort(0);
        out.writeShort(0);
        out.write(query, 12, questionEnd - 12);
        if (answers) {
            out.writeShort(0xc00c);                  // the question's name
            out.writeShort(1);                       // A
            out.writeShort(1);                       // IN
            out.writeInt(600);
            out.writeShort(address.length);
            out.write(address);
        }
        return bytes.toByteArray();
    }
}
