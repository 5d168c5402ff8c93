/*
 * Computes SM3 digests as 64-character hex strings, either over one byte array or over strings fed
 * in pieces into a single digest. getSM3_two feeds its two parts one after another, so its result
 * equals the digest of their concatenation, and a null part adds nothing. getSM3 returns lowercase
 * hex, while the fragment path returns uppercase. Strings become bytes in the platform default
 * charset.
 */
package seltavo.plus.util;

import cfca.org.bouncycastle.util.encoders.Hex;
import cfca.sm.algorithm.SM3Digest;

public class SMUtil {
	
	
	public static String getSM3ofTwoStr(String str1,String str2){
		// Concatenation happens before encoding, so a null argument hashes as the text "null".
		return getSM3((str1+str2).getBytes());
	}
	public static String getSM3(byte[] dataInput) {

		SM3Digest digest = new SM3Digest();

		digest.update(dataInput, 0, dataInput.length);

		// SM3 yields 32 bytes, which Hex turns into 64 characters.
		byte[] out = new byte[32];

		digest.doFinal(out, 0);

		return new String(Hex.encode(out));

	}
	public static String getSM3_two(String bh,String userId) {
		SM3Digest digestb = sm3_frag_begin(bh, null);
		return sm3_frag_end(digestb, userId);
	}
	private static void test3(){
		String h1 = SMUtil.getSM3_two("1230000001121368", null);		
		System.out.println(h1);
		String h2 = SMUtil.getSM3_two("1230000001", "121368");
		System.out.println(h2);		
	}
	private static void test2(){
		String h1 = SMUtil.getSM3_two("1230000001121368102091", null);		
		System.out.println(h1);
		String h2 = SMUtil.getSM3_two("1230000001121368", "102091");
		System.out.println(h2);		
	}
	private static void test()
	{
		SM3Digest digest = new SM3Digest();
		SMUtil.update(digest, "AAA".getBytes());
		SMUtil.update(digest, "1".getBytes());
		SMUtil.update(digest, "2".getBytes());
		SMUtil.update(digest, "3".getBytes());
		SMUtil.update(digest, "4".getBytes());
		SMUtil.update(digest, "5".getBytes());
		SMUtil.update(digest, "6".getBytes());
		byte[] out = new byte[32];

		digest.doFinal(out, 0);

		String m = new String(Hex.encode(out));
		System.out.println(m.toUpperCase());
		
		String h2 = SMUtil.getSM3_two("AAA", "123456");
		System.out.println(h2);
	}
	private static void test5(){
		String id = "1234567890";
		String pwd="987654";
		SM3Digest digest = new SM3Digest();
		SMUtil.update(digest, id.getBytes());
		SMUtil.update(digest, pwd.getBytes());
		byte[] out = new byte[32];
		digest.doFinal(out, 0);
		String h1 = new String(Hex.encode(out ));		
		String h2 = SMUtil.getSM3_two(h1.toUpperCase(), "102091");	
		System.out.println(h1.toUpperCase());
		System.out.println(h2);
	}
	private static void test1(){
		String id = "1230000001";
		String pwd="121368";
		SM3Digest digest = new SM3Digest();
		SMUtil.update(digest, id.getBytes());
		SMUtil.update(digest, pwd.getBytes());
		byte[] out = new byte[32];
		digest.doFinal(out, 0);
		String h1 = new String(Hex.encode(out ));		
		String h2 = SMUtil.getSM3_two(h1.toUpperCase(), "102091");	
		System.out.println(h1.toUpperCase());
		System.out.println(h2);
	}
	/**
	 * Feeding single bytes leaves the digest in the same state as one bulk update of the whole
	 * array. The digest passed in is changed in place and also returned.
	 */
	private static SM3Digest update(SM3Digest digest,byte[] dataInput)
	{
		// 逐字节送入摘要
		for(int i=0;i<dataInput.length;i++){
			byte[] tmp = new byte[1];
			tmp[0]=dataInput[i];						
			digest.update(tmp, 0, 1);
		}
		return digest;
		
	}
	/**
	 * Each non-null part is added in order, so ("ab", null) and (null, "ab") hash the same bytes.
	 */
	private static SM3Digest sm3_frag_begin(String userid,String first){
		SM3Digest digest = new SM3Digest();
		if(userid!=null)
			SMUtil.update(digest, userid.getBytes());
		if (first != null)
			SMUtil.update(digest, first.getBytes());
		return digest;
	}
	/**
	 * For example, getSM3_two("1230000001", "121368") and getSM3_two("1230000001121368", null)
	 * both hash the same 16 bytes, which test3 prints side by side.
	 */
	private static String sm3_frag_end(SM3Digest digest,String end){
		if (end != null)
			SMUtil.update(digest, end.getBytes());
		byte[] out = new byte[32];
		digest.doFinal(out, 0);

		return new String(Hex.encode(out)).toUpperCase();
	}
}
