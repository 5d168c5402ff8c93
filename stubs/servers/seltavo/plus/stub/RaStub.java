/*
 * Stand-in for the CFCA / BKRA certificate RA server (a CA's server, not rebuilt): an HTTP server
 * whose request body is the hex text of a signed-and-enveloped request, and whose reply body is
 * the DER of a signed-and-enveloped reply. It opens requests with the platform key of
 * stubs/stubs.properties (it does not check the request's signature), answers each TxCode of
 * CFCACertInput in the layout that CFCACertOutput builds for it, and seals the reply to the
 * certificate that the request carries, signed with the platform key (conf/BkraCert.properties'
 * cert.bkracert, user id cert.platcert.id). Applications are kept in memory, one per Dn.
 */
package seltavo.plus.stub;

import seltavo.plus.bean.CFCACertInput;
import seltavo.plus.bean.CFCACertOutput;
import seltavo.plus.util.CFCASDKUtil;
import seltavo.plus.util.XmlUtil;

import cfca.org.bouncycastle.asn1.ASN1EncodableVector;
import cfca.org.bouncycastle.asn1.ASN1Integer;
import cfca.org.bouncycastle.asn1.DERBitString;
import cfca.org.bouncycastle.asn1.DERNull;
import cfca.org.bouncycastle.asn1.DEROctetString;
import cfca.org.bouncycastle.asn1.DERSequence;
import cfca.org.bouncycastle.asn1.pkcs.CertificationRequest;
import cfca.org.bouncycastle.asn1.x500.X500Name;
import cfca.org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import cfca.org.bouncycastle.asn1.x509.Certificate;
import cfca.org.bouncycastle.asn1.x509.Extension;
import cfca.org.bouncycastle.asn1.x509.Extensions;
import cfca.org.bouncycastle.asn1.x509.KeyUsage;
import cfca.org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import cfca.org.bouncycastle.asn1.x509.TBSCertificate;
import cfca.org.bouncycastle.asn1.x509.Time;
import cfca.org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import cfca.org.bouncycastle.util.encoders.Hex;
import cfca.sm2.signature.SM2PrivateKey;
import cfca.sm2rsa.common.Mechanism;
import cfca.sm2rsa.common.X9ObjectIdentifiers;
import cfca.util.Base64;
import cfca.util.cipher.lib.BCSoftLib;
import cfca.x509.certificate.X509Cert;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class RaStub {

    /** Certificate status: applied, valid (downloaded), frozen, revoked. */
    static final String APPLIED = "0", VALID = "1", FROZEN = "2", REVOKED = "3";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final SM2PrivateKey platformKey;
    private final X509Cert platformCert;
    private final String platformId;
    private final Map<String, Map<String, String>> records = new ConcurrentHashMap<>();

    private RaStub(HttpServer server, SM2PrivateKey platformKey, X509Cert platformCert, String platformId) {
        this.server = server;
        this.platformKey = platformKey;
        this.platformCert = platformCert;
        this.platformId = platformId;
    }

    /**
     * Starts on the port (0: any free one) with the platform key (hex d||x||y), its certificate
     * (Base64) and its user id.
     */
    public static RaStub start(int port, String platformKey, String platformCert, String platformId) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        RaStub stub = new RaStub(server, CFCASDKUtil.getSM2PrivateKey(platformKey),
                new X509Cert(Base64.decode(platformCert)), platformId);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            reply = answer(Hex.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8").trim()));
        } catch (Exception e) {
            status = 400;
            reply = String.valueOf(e.getMessage()).getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(reply);
        }
    }

    private byte[] answer(byte[] der) throws Exception {
        Map<String, Object> parts = CFCASDKUtil.openSignedAndEnvelopedEnvelopMessage(der);
        Certificate sender = (Certificate) parts.get("signerCert");
        if (sender == null) {
            throw new IllegalArgumentException("the request carries no certificate");
        }
        Map<String, Object> opened = CFCASDKUtil.openSignedAndEnvelopedEnvelopMessage2(platformKey, der, null);
        String source = (String) opened.get("source");
        String xml = source == null ? error("", "1003", "the envelope does not open") : reply(XmlUtil.parseXmlString(source));
        String sealed = CFCASDKUtil.writeSignedAndEnvelopedEnvelopMessage(xml.getBytes("UTF-8"), new X509Cert(sender),
                platformCert, platformKey, platformId);
        return Hex.decode(sealed);
    }

    private String reply(Map<String, String> req) throws Exception {
        String tx = req.get("TxCode");
        String now = now();
        if ("2101".equals(tx)) {
            String dn = "CN=" + req.get("UserNameInDn") + "@" + req.get("IdentNo") + ",O=BKRA,C=CN";
            Map<String, String> r = new ConcurrentHashMap<>(req);
            r.put("Dn", dn);
            r.put("SequenceNo", String.valueOf(records.size() + 1));
            r.put("ApplyTime", now);
            r.put("StartTime", now);
            r.put("EndTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 365L * 86400000L)));
            r.put("CertStatus", APPLIED);
            newCodes(r);
            records.put(dn, r);
            return CFCACertOutput.getApplyXml(tx, now, "0000", "success", dn, r.get("SequenceNo"), r.get("SerialNo"),
                    r.get("AuthCode"), r.get("StartTime"), r.get("EndTime"));
        }
        if ("2401".equals(tx)) {
            Map<String, String> r = null;
            for (Map<String, String> each : records.values()) {
                if (each.get("SerialNo").equals(req.get("SerialNo"))) {
                    r = each;
                }
            }
            if (r == null) {
                return error(tx, "1001", "unknown SerialNo");
            }
            if (!r.get("AuthCode").equals(req.get("AuthCode"))) {
                return error(tx, "1002", "wrong AuthCode");
            }
            CertificationRequest p10 = CertificationRequest.getInstance(Base64.decode(req.get("P10")));
            SubjectPublicKeyInfo spki = p10.getCertificationRequestInfo().getSubjectPublicKeyInfo();
            Certificate cert = issue(r.get("Dn"), spki, platformCert.getSubject(), platformKey);
            r.put("CertStatus", VALID);
            return CFCACertOutput.getMakeCertXml(tx, now, "0000", "success",
                    new String(Base64.encode(cert.getEncoded("DER"))), "", "", "", "", "");
        }
        Map<String, String> r = req.get("Dn") == null ? null : records.get(req.get("Dn"));
        if ("6666".equals(tx)) {
            for (Map<String, String> each : records.values()) {
                if (req.get("idno") != null && req.get("idno").equals(each.get("IdentNo"))) {
                    r = each;
                }
            }
        }
        if (r == null) {
            return error(tx, "1001", "unknown Dn");
        }
        switch (tx) {
            case "6666":
                return withBody(tx, now, "<Dn>" + r.get("Dn") + "</Dn>");
            case "2501":
                r.put("CertStatus", FROZEN);
                return CFCACertOutput.getFrozeCertXml(tx, now, "0000", "success");
            case "2601":
                r.put("CertStatus", VALID);
                return CFCACertOutput.getUnFrozeCertXml(tx, now, "0000", "success");
            case "2901":
                r.put("CertStatus", REVOKED);
                return CFCACertOutput.getRevokeCertXml(tx, now, "0000", "success");
            case "2701":
                newCodes(r);
                return CFCACertOutput.getUpdateCerttXml(tx, now, "0000", "success", r.get("SerialNo"), r.get("AuthCode"),
                        r.get("StartTime"), r.get("EndTime"));
            case "2702":
                newCodes(r);
                return CFCACertOutput.getReissueCertXml(tx, now, "0000", "success", r.get("SerialNo"), r.get("AuthCode"),
                        r.get("StartTime"), r.get("EndTime"));
            case "2801":
                return CFCACertOutput.synchroCertStatus(tx, now, "0000", "success", r.get("SerialNo"), r.get("StartTime"),
                        r.get("EndTime"), r.get("CertStatus"));
            case "7102":
                StringBuilder body = new StringBuilder();
                for (String name : new String[] {"CertType", "CustomerType", "Dn", "SequenceNo", "SerialNo", "CertStatus",
                        "Duration", "ApplyTime", "SendcodeTime", "StartTime", "EndTime", "BranchCode", "KeyAlg", "KeyLength",
                        "DomainName", "Email"}) {
                    String value = r.get(name);
                    body.append('<').append(name).append('>').append(value == null ? "" : value).append("</").append(name).append('>');
                }
                return withBody(tx, now, body.toString());
            case "12002":
                r.put("Pwd", req.get("Pwd") == null ? "" : req.get("Pwd"));
                return CFCACertOutput.updateSaveCfcaPwd(tx, now, "0000", "success");
            default:
                return error(tx, "1004", "unknown TxCode");
        }
    }

    private static void newCodes(Map<String, String> r) {
        r.put("SerialNo", String.valueOf(1000000000L + RANDOM.nextInt(1000000000)));
        r.put("AuthCode", String.valueOf(100000 + RANDOM.nextInt(900000)));
        r.put("SendcodeTime", now());
    }

    private static String error(String tx, String code, String message) {
        return CFCACertOutput.getNotifyXml(tx, now(), code, message);
    }

    private static String withBody(String tx, String now, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>" + CFCACertInput.getResXmlHeader(tx, now, "0000", "success")
                + "<Body>" + body + "</Body></Response>";
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * A certificate for the key with that subject, from issuerDn, signed with SM3withSM2 by the
     * issuer's key; valid for twenty years, with a key usage extension.
     */
    public static Certificate issue(String subjectDn, SubjectPublicKeyInfo key, String issuerDn, SM2PrivateKey issuerKey)
            throws Exception {
        V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
        gen.setSerialNumber(new ASN1Integer(new BigInteger(63, RANDOM)));
        gen.setIssuer(new X500Name(issuerDn));
        gen.setSubject(new X500Name(subjectDn));
        gen.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
        gen.setEndDate(new Time(new Date(System.currentTimeMillis() + 20 * 365L * 86400000L)));
        AlgorithmIdentifier alg = new AlgorithmIdentifier(X9ObjectIdentifiers.sm3_with_SM2, DERNull.INSTANCE);
        gen.setSignature(alg);
        gen.setSubjectPublicKeyInfo(key);
        KeyUsage usage = new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment
                | KeyUsage.dataEncipherment | KeyUsage.keyCertSign);
        gen.setExtensions(new Extensions(new Extension(Extension.keyUsage, true, new DEROctetString(usage))));
        TBSCertificate tbs = gen.generateTBSCertificate();
        byte[] signature = new BCSoftLib().sign(new Mechanism("SM3withSM2"), issuerKey, tbs.getEncoded("DER"));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(alg);
        v.add(new DERBitString(signature));
        return Certificate.getInstance(new DERSequence(v));
    }

    /** Starts on ra.port of stubs/stubs.properties, as the platform of conf/BkraCert.properties. */
    public static void main(String[] args) throws Exception {
        Properties stubs = new Properties();
        stubs.load(new FileReader("stubs/stubs.properties"));
        Properties conf = new Properties();
        conf.load(new FileReader("conf/BkraCert.properties"));
        RaStub stub = start(Integer.parseInt(stubs.getProperty("ra.port").trim()), stubs.getProperty("ra.platform.prikey").trim(),
                conf.getProperty("cert.bkracert").trim(), conf.getProperty("cert.platcert.id").trim());
        System.out.println("RA stand-in listening at " + stub.getUrl());
        Thread.currentThread().join();
    }
}
