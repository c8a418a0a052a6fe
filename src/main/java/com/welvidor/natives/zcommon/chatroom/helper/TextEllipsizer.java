/*
 * Shortens text to a byte-like budget, counting multibyte characters as 2.
 */
package com.welvidor.natives.zcommon.chatroom.helper;

public class TextEllipsizer {

	public static String ellipsize(String text, int length){
		String result = "";
		int bytes = 0;
		if(text.length() < length / 2){
			result = text;
		}else{
			StringBuffer buffer = new StringBuffer();
			String[] chars = text.split("");
			for(int i=0; i<chars.length; i++){
				if(chars[i].getBytes().length > 1){
					bytes += 2;
				}else{
					bytes += 1;
				}
				buffer = buffer.append(chars[i]);
				// For length 10, "abcdefghijkl" stops after 10 chars, returning "abcdefghij...".
				if(bytes >= length){
					break;
				}
			}
			result = text;
			if(buffer.toString().length() < text.length()){
				result = buffer.append("...").toString();
			}
		}
		return result;
	}
}
