/*
 * Applies a repeating-key XOR to a string's bytes and rebuilds a string from the result.
 */
package app.Config;

public class Security implements Conn {
	
	/**
	 * XOR 연산을 통하여 스트링을 암호화 한다
	 * @param data
	 * @return
	 */
	public static String XOR(String data) {
		byte[] keyChar = {0, 0, 0, 0, 0, 0, 0, 0};// 키 (placeholder)

		byte[] bs = new byte[data.getBytes().length];
		byte[] codeChar = data.getBytes();
		int j = 0;

		// Byte i is XORed with key byte i mod 8.
		for (int i = 0; i < data.getBytes().length; i++) {
			codeChar[i] ^= keyChar[j];
			j++;
			if (j >= keyChar.length)
				j = 0;
		}
		
		data = new String(codeChar);
		
		return data;
	}
}
