/*
 * Builds requests for four service codes and exchanges request strings over TCP. Each create
 * method fills a new KYBody and pairs it with the caller's head in a KYMessage. The first three
 * turn their text payload into upper-case hex of its GBK bytes. sendReqAndGetResp takes any
 * request string, such as toXML output, and sends it length-prefixed on a fresh connection. It
 * returns the decoded reply.
 */
package seltavo.plus.ky;

import cfca.org.bouncycastle.util.encoders.Hex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class KYMsgUtil {

    /**
     * Any failure, such as a refused connection or a missing encoding, is printed to stderr and
     * becomes a null return, so callers must check for null.
     */
    public static String sendReqAndGetResp(String socketHost, int socketPort, String req) {
        try {
            byte[] data = req.getBytes("GBK");
            byte[] resp = send(socketHost, socketPort, data);
            String temp = new String(resp, "GBK");
            System.out.println("Resp:" + temp);
            return temp;
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
        return null;
    }

    private static byte[] send(String socketHost, int socketPort, byte[] data) throws Exception {
        System.out.println("Req:" + new String(data, "GBK"));
        try (Socket socket = new Socket(socketHost, socketPort)) {

            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream os = new DataOutputStream(socket.getOutputStream());
            // writeShort sends the length as two big-endian bytes, so a 300-byte request is
            // preceded by 0x01 0x2C. A request must stay at or below 65535 bytes for the prefix to
            // match it.
            os.writeShort(data.length);
            os.write(data, 0, data.length);
            os.flush();

            int len = in.readUnsignedShort();
            int reads = 0, offset = 0;
            data = new byte[len];

            // read may return fewer bytes than asked, so the loop keeps filling until the full
            // length from the reply's prefix has arrived.
            while (offset < len) {
                reads = in.read(data, offset, len - offset);
                offset += reads;
            }

            return data;
        }
    }

    /**
     * @param data      签名前的原文
     */
    public static KYMessage createE170Req(KYHead head, String keyName, String hashID, String userID, String data) {
        KYMessage msg = new KYMessage();
        KYBody body = new KYBody();
        body.setKeyName(keyName);
        body.setHashID(hashID);
        body.setUserID(userID);
        try {
            // Hex.encode yields lowercase digits, which are then upper-cased: the text "AB"
            // becomes bytes 41 42 and then "4142". If GBK were unavailable, data would stay null
            // and the message would still be returned.
            String temp = new String(Hex.encode(data.getBytes("GBK")));
            body.setData(temp.toUpperCase());
            System.out.println(body.getData());
        } catch (UnsupportedEncodingException ex) {
            System.err.println(ex.getMessage());
        }
        msg.setHead(head);
        msg.setBody(body);
        return msg;
    }

    /**
     * @param mode      签名验签类型		1.普通公钥验签 2.证书公钥验签
     * @param data      签名原文
     * @param sign      签名值
     */
    public static KYMessage createE171Req(KYHead head, String mode, String keyName, String hashID, String userID, String data, String sign) {
        KYMessage msg = new KYMessage();
        KYBody body = new KYBody();
        body.setKeyName(keyName);
        body.setHashID(hashID);
        body.setUserID(userID);
        body.setSign(sign.toUpperCase());
        body.setMode(mode);
        // Only mode "2" sets algorithmID; any other mode leaves it null. The sign is upper-cased
        // but not hex-encoded, and it must be non-null.
        if ("2".equals(mode)) {
            body.setAlgorithmID("SM2");
        }
        try {
            String temp = new String(Hex.encode(data.getBytes("GBK")));
            body.setData(temp.toUpperCase());
            System.out.println(body.getData());
        } catch (UnsupportedEncodingException ex) {
            System.err.println(ex.getMessage());
        }
        msg.setHead(head);
        msg.setBody(body);
        return msg;
    }

    /**
     * @param mode      "2" 时使用 SM2 算法
     * @param plainData 原文
     */
    public static KYMessage createE172Req(KYHead head, String mode, String keyName, String plainData) {
        KYMessage msg = new KYMessage();
        KYBody body = new KYBody();
        body.setKeyName(keyName);
        body.setMode(mode);
        if ("2".equals(mode)) {
            body.setAlgorithmID("SM2");
        }
        try {
            String temp = new String(Hex.encode(plainData.getBytes("GBK")));
            body.setPlainData(temp.toUpperCase());
            System.out.println(body.getPlainData());
        } catch (UnsupportedEncodingException ex) {
            System.err.println(ex.getMessage());
        }
        msg.setHead(head);
        msg.setBody(body);
        return msg;
    }

    public static KYMessage createE173Req(KYHead head, String keyName, String cipherData) {
        KYMessage msg = new KYMessage();
        KYBody body = new KYBody();
        body.setKeyName(keyName);
        // Unlike the other builders, this one does not hex-encode cipherData, only upper-cases it.
        // Its length is the character count of the argument as given.
        body.setCipherData(cipherData.toUpperCase());
        body.setCipherDataLen(cipherData.length()+"");
        msg.setHead(head);
        msg.setBody(body);
        return msg;
    }

}
