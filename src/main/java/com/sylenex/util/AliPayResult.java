/*
 * Splits the raw string at ";" and fills each field from the part that starts with its key.
 */
package com.sylenex.util;

/**
 * The result string of an Alipay payment, "resultStatus={9000};memo={...};result={...}", taken
 * apart. resultStatus "9000" means paid, "8000" still being confirmed, anything else failed.
 */
public class AliPayResult {
	public String resultStatus;
	public String memo;
	public String result;

	public AliPayResult(String rawResult) {
		if (rawResult == null) {
			// null input leaves all three fields null.
			return;
		}
		for (String part : rawResult.split(";")) {
			// resultStatus is tested before result because it also starts with "result"; in the
			// other order the status would land in result.
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("memo")) {
				memo = getValue(part, "memo");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		if (!content.startsWith(prefix) || !content.endsWith("}")) {
			return "";
		}
		// Strips "key={" and the closing "}", e.g. "resultStatus={9000}" gives "9000". A part
		// without both gives "".
		return content.substring(prefix.length(), content.length() - 1);
	}
}
