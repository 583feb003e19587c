package viva.reader.util;

import java.util.Random;

/**
 * Error report codes: six random letters or digits followed by the report number.
 */
public class GetRandomCode {

	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	public String createCode(long number) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.append(number).toString();
	}
}
