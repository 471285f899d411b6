/*
 * Splits the raw string on "};" and takes the text after "={" as the value of each key. Only
 * resultStatus and result are kept; other keys are ignored.
 */
package com.priralix.wt.alipay;

/**
 * The text that the Alipay client returns from a payment, e.g.
 * "resultStatus={9000};memo={};result={...}": resultStatus 9000 = paid, 8000 = being confirmed.
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		// Null input leaves both fields null.
		if (rawResult == null) {
			return;
		}
		// For example, "resultStatus={9000};memo={}" splits into "resultStatus={9000" (value 9000)
		// and "memo={}".
		for (String part : rawResult.split("\\};")) {
			int eq = part.indexOf("={");
			if (eq < 0) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			String value = part.substring(eq + 2);
			// Only the last part keeps its closing brace, because split removed the others.
			if (value.endsWith("}")) {
				value = value.substring(0, value.length() - 1);
			}
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
