/*
 * Pairs a host and port with two KYMessage objects, one held as the public-key message and one as
 * the private-key message. It only stores them, and the no-argument constructor leaves port at 0
 * and the rest null until set.
 */
package seltavo.plus.ky;

public class KYCmdMessage {
    private String ip;
    private int port;
    private KYMessage pubKeyMessage;
    private KYMessage priKeyMessage;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public KYCmdMessage(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public KYCmdMessage() {
    }

    public KYMessage getPubKeyMessage() {
        return pubKeyMessage;
    }

    public void setPubKeyMessage(KYMessage pubKeyMessage) {
        this.pubKeyMessage = pubKeyMessage;
    }


    public KYMessage getPriKeyMessage() {
        return priKeyMessage;
    }

    public void setPriKeyMessage(KYMessage priKeyMessage) {
        this.priKeyMessage = priKeyMessage;
    }
}
