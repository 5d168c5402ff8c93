/*
 * Builds a length-prefixed command string. Callers add head and body entries in order. Each entry
 * is a two-digit tag length, the tag, a four-digit content length and the content. toString emits
 * the V001 tag and a 2, then the head count and head marker, then the body count and body marker,
 * then all head entries followed by all body entries.
 */
package seltavo.plus.ky;

import java.util.ArrayList;
import java.util.List;

public class KYCmd {

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(tag).append(2).append(getHeadSize()).append(headtag).append(getBodySize()).append(bodytag).append(getHead()).append(getBody());
        return sb.toString();
    }

    private final String tag = "V001";
    private final String headtag = "04head";
    private final String bodytag = "04body";
    private final List<String> headList = new ArrayList<>();
    private final List<String> bodyList = new ArrayList<>();

    public String getHead() {
        StringBuilder sb = new StringBuilder();
        for (String item : headList) {
            sb.append(item);
        }
        return sb.toString();
    }

    public String getBody() {
        StringBuilder sb = new StringBuilder();
        for (String item : bodyList) {
            sb.append(item);
        }
        return sb.toString();
    }

    public String getHeadSize() {
        return String.format("%02d", headList.size());
    }

    public String getBodySize() {
        return String.format("%02d", bodyList.size());
    }

    /**
     * Lengths count chars, not bytes: tag "sysID" with content "TEST" becomes "05sysID0004TEST". A
     * tag of 100 or more chars, or content of 10000 or more, widens its length field instead of
     * failing.
     */
    public void addHeadCmd(String tag, String content) {
        int tagLen = tag.length();
        String tagL = String.format("%02d", tagLen);
        int contentLen = content.length();
        String contentL = String.format("%04d", contentLen);
        headList.add(tagL + tag + contentL + content);
    }

    public void addBodyCmd(String tag, String content) {
        int tagLen = tag.length();
        String tagL = String.format("%02d", tagLen);
        int contentLen = content.length();
        String contentL = String.format("%04d", contentLen);
        bodyList.add(tagL + tag + contentL + content);
    }
}
