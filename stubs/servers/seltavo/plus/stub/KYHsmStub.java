/*
 * Stand-in for the KY hardware security module (a device, not rebuilt): a TCP server on the
 * port of conf/KY.properties that answers E170 sign, E171 verify, E172 encrypt and E173 decrypt
 * with SM2 keys held by keyName in stubs/stubs.properties (ky.key.<keyName>=hex d||x||y).
 * Frames are a 2-byte big-endian length, then GBK XML, as KYMsgUtil sends them. The cipher
 * text on the wire is C1||C3||C2; hex is upper case.
 */
package seltavo.plus.stub;

import seltavo.plus.ky.KYBody;
import seltavo.plus.ky.KYHead;
import seltavo.plus.ky.KYMessage;
import seltavo.plus.ky.KYXmlUtil;
import seltavo.plus.util.CFCASDKUtil;

import cfca.org.bouncycastle.util.encoders.Hex;
import cfca.sm2.envelope.SM2SymmetricCryptoUtil;
import cfca.sm2.signature.SM2PrivateKey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PublicKey;
import java.util.Properties;

public class KYHsmStub {

    private final ServerSocket server;
    private final Properties keys;

    private KYHsmStub(ServerSocket server, Properties keys) {
        this.server = server;
        this.keys = keys;
    }

    /** Starts the stand-in on the port, with the keys of a properties file (ky.key.<keyName>). */
    public static KYHsmStub start(int port, Properties keys) throws IOException {
        KYHsmStub stub = new KYHsmStub(new ServerSocket(port), keys);
        Thread t = new Thread(stub::serve, "ky-hsm-stub");
        t.setDaemon(true);
        t.start();
        return stub;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] req = new byte[in.readUnsignedShort()];
                in.readFully(req);
                byte[] resp = answer(new String(req, "GBK")).getBytes("GBK");
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeShort(resp.length);
                out.write(resp);
                out.flush();
            } catch (Exception e) {
                if (!server.isClosed()) {
                    System.err.println("KY HSM stand-in: " + e.getMessage());
                }
            }
        }
    }

    String answer(String xml) throws Exception {
        long t0 = System.currentTimeMillis();
        KYMessage req = KYXmlUtil.parseXmlString(xml);
        KYHead head = req.getHead();
        KYBody in = req.getBody();
        KYBody out = new KYBody();
        String code = "000000";
        String remark = "成功";
        try {
            String service = head.getServiceCode();
            if ("E170".equals(service)) {
                byte[] rs = CFCASDKUtil.sign(key(in.getKeyName()), Hex.decode(in.getData()), in.getUserID().getBytes());
                out.setSign(hex(rs));
            } else if ("E171".equals(service)) {
                boolean ok = CFCASDKUtil.verifySign(publicKey(in), Hex.decode(in.getData()), Hex.decode(in.getSign()),
                        in.getUserID().getBytes());
                out = null;
                if (!ok) {
                    code = "000002";
                    remark = "验签失败";
                }
            } else if ("E172".equals(service)) {
                String c1c2c3 = hex(SM2SymmetricCryptoUtil.sm2Encrypt(true, publicKey(in), Hex.decode(in.getPlainData())));
                int len = c1c2c3.length();
                out.setCipherData(c1c2c3.substring(0, 128) + c1c2c3.substring(len - 64) + c1c2c3.substring(128, len - 64));
            } else if ("E173".equals(service)) {
                String c1c3c2 = in.getCipherData();
                String c1c2c3 = c1c3c2.substring(0, 128) + c1c3c2.substring(192) + c1c3c2.substring(128, 192);
                out.setPlainData(hex(SM2SymmetricCryptoUtil.sm2Encrypt(false, key(in.getKeyName()), Hex.decode(c1c2c3))));
            } else {
                throw new IllegalArgumentException("未知服务 " + service);
            }
        } catch (UnknownKeyException e) {
            out = null;
            code = "000001";
            remark = e.getMessage();
        } catch (Exception e) {
            out = null;
            code = "000099";
            remark = String.valueOf(e.getMessage());
        }
        head.setTransFlag("0");
        head.setUseTime(String.valueOf(System.currentTimeMillis() - t0));
        head.setResponseCode(code);
        head.setResponseRemark(remark);
        KYMessage resp = new KYMessage();
        resp.setHead(head);
        resp.setBody(out);
        return resp.toXML();
    }

    private SM2PrivateKey key(String keyName) throws UnknownKeyException {
        String hex = keyName == null ? null : keys.getProperty("ky.key." + keyName);
        if (hex == null) {
            throw new UnknownKeyException("密钥不存在 " + keyName);
        }
        return CFCASDKUtil.getSM2PrivateKey(hex);
    }

    /** Mode 2 takes the given pkValue (x||y); any other mode the key of keyName. */
    private PublicKey publicKey(KYBody in) throws Exception {
        if ("2".equals(in.getMode())) {
            return CFCASDKUtil.getPublicKey(in.getPkValue());
        }
        return key(in.getKeyName()).getSM2PublicKey();
    }

    private static String hex(byte[] b) {
        return new String(Hex.encode(b)).toUpperCase();
    }

    private static class UnknownKeyException extends Exception {
        UnknownKeyException(String message) {
            super(message);
        }
    }

    /** Starts on ky.hsmPort of conf/KY.properties with the keys of stubs/stubs.properties. */
    public static KYHsmStub startFromConf() throws IOException {
        Properties conf = new Properties();
        conf.load(new FileReader("conf/KY.properties"));
        Properties keys = new Properties();
        keys.load(new FileReader("stubs/stubs.properties"));
        return start(Integer.parseInt(conf.getProperty("ky.hsmPort").trim()), keys);
    }

    public static void main(String[] args) throws Exception {
        KYHsmStub stub = startFromConf();
        System.out.println("KY HSM stand-in listening on port " + stub.server.getLocalPort());
        Thread.currentThread().join();
    }
}
