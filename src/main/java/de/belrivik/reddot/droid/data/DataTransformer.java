/*
 * Turns a raw response body into a value object for the request library. Only a request typed as
 * Object is decoded, optionally normalized, parsed as JSON and handed to DataParser. Any other
 * type, malformed JSON or an unknown charset yields a FailureVO, so callers get either a parsed VO
 * or a FailureVO through the same return value. normalizeRotis builds a shared replacement map and
 * regex from ROTIS_MAP on its first call, under the class lock. removeDiacriticalMarks is a
 * separate NFD-based stripper that transform does not call.
 */
package de.belrivik.reddot.droid.data;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;

import de.belrivik.reddot.droid.data.vo.FailureVO;

import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transformer for Android Query to parse API response into general API response and BaseVO.
 */
public class DataTransformer implements Transformer {

	private static final String TAG = "REDDOT_DATA_TRANSFORMER";

	/**
	 * Chosen per instance. When true, the decoded text goes through normalizeRotis before JSON
	 * parsing.
	 */
	private boolean mNormalizeRawResult;

	public DataTransformer(boolean normalizeRawResult) {
		mNormalizeRawResult = normalizeRawResult;
	}

	@Override
	public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {

		Object output;

		// DataRequest.getData asks for Object.class, so its responses take the parsing branch. Any
		// other requested type gets a FailureVO rather than an exception.
		if (type != Object.class) {
			output = new FailureVO(FailureVO.FailureType.INVALID_TRANSFORM);
		} else {

			try {

				// The charset name comes from the request library. An unknown name throws
				// UnsupportedEncodingException, which is caught below.
				String rawString = new String(data, encoding);

				if (mNormalizeRawResult) {
					rawString = normalizeRotis(rawString);
				}

				JSONObject json = new JSONObject(rawString);

				output = new DataParser().parseJson(json);

			} catch (JSONException e) {
				output = new FailureVO(FailureVO.FailureType.INVALID_TRANSFORM);
			} catch (UnsupportedEncodingException e) {
				output = new FailureVO(FailureVO.FailureType.INVALID_ENCODIND);
			}
		}

		/**
		 * Either the parsed VO or a FailureVO
		 */
		@SuppressWarnings("unchecked")
		T out = (T) output;

		return out;
	}

	/********************************************************************
	 * Rotis workarounds. Replaces special characters in the raw json with plain ascii equivalents.
	 ********************************************************************/

	private static HashMap<String, String> RotisReplacemap;
	/**
	 * Filled once by normalizeRotis with every key of ROTIS_MAP joined by '|' into one regex
	 * alternation.
	 */
	private static String RotisPattern;

	/** All we search for to replace json raw output, listed for corresponding ascii */
	private static final String ROTIS_MAP = "\u0102=>A,\u0100=>A,\u0104=>A,\u01fc=>A,\u0103=>a,\u0101=>a,\u0105=>a,\u01fd=>a,\u010c=>C,\u0106=>C,\u0108=>C,\u010a=>C,\u010d=>c,\u0107=>c,\u0109=>c,\u010b=>c,\u0110=>Dj,\u010e=>D,\u0110=>D,\u0111=>dj,\u010f=>d,\u0114=>E,\u0112=>E,\u0118=>E,\u0116=>E,\u0115=>e,\u0113=>e,\u0119=>e,\u0117=>e,\u011c=>G,\u011e=>G,\u0120=>G,\u0122=>G,\u011d=>g,\u011f=>g,\u0121=>g,\u0123=>g,\u0124=>H,\u0126=>H,\u0125=>h,\u0127=>h,\u0130=>I,\u0128=>I,\u012a=>I,\u012c=>I,\u012e=>I,\u012f=>i,\u0129=>i,\u012b=>i,\u012d=>i,\u0134=>J,\u0135=>j,\u0136=>K,\u0137=>k,\u0138=>k,\u0139=>L,\u013b=>L,\u013d=>L,\u013f=>L,\u013a=>l,\u013c=>l,\u013e=>l,\u0140=>l,\u0143=>N,\u0147=>N,\u0145=>N,\u014a=>N,\u0144=>n,\u0148=>n,\u0146=>n,\u014b=>n,\u0149=>n,\u014c=>O,\u014e=>O,\u0150=>O,\u014d=>o,\u014f=>o,\u0151=>o,\u0154=>R,\u0158=>R,\u0155=>r,\u0159=>r,\u0157=>r,\u015c=>S,\u015a=>S,\u015e=>S,\u015d=>s,\u015b=>s,\u015f=>s,\u0166=>T,\u0162=>T,\u0164=>T,\u0167=>t,\u0163=>t,\u0165=>t,\u0168=>U,\u016a=>U,\u016c=>U,\u016e=>U,\u0170=>U,\u0172=>U,\u0169=>u,\u016b=>u,\u016d=>u,\u016f=>u,\u0171=>u,\u0173=>u,\u0174=>W,\u1e80=>W,\u1e82=>W,\u1e84=>W,\u0175=>w,\u1e81=>w,\u1e83=>w,\u1e85=>w,\u0176=>Y,\u0177=>y,\u0179=>Z,\u017b=>Z,\u017a=>z,\u017c=>z";

	/**
	 * Replaces special characters for Rotis text rendering
	 */
	public static synchronized String normalizeRotis(String text) {

		/**
		 * No Replacement map? make it (only!) once.
		 */
		if (RotisReplacemap == null) {

			RotisReplacemap = new HashMap<String, String>();
			StringBuilder expression = new StringBuilder();
			String[] entries = ROTIS_MAP.split(",");

			// For two entries "x=>X,y=>Y", the map holds x to X and y to Y, and the expression
			// becomes "x|y". Only entries after the first get a leading '|'.
			for (int j = 0; j < entries.length; j++) {
				String[] pair = entries[j].split("=>");
				RotisReplacemap.put(pair[0], pair[1]);
				if (j > 0) {
					expression.append("|" + pair[0]);
				} else {
					expression.append(pair[0]);
				}
			}
			RotisPattern = expression.toString();
		}

		Pattern pattern = Pattern.compile("(" + RotisPattern + ")");
		Matcher matcher = pattern.matcher(text);

		StringBuffer output = new StringBuffer();
		while (matcher.find()) {
			// Text between matches is copied unchanged, and each matched character is swapped for
			// its mapped value. appendTail then adds whatever follows the last match.
			matcher.appendReplacement(output, RotisReplacemap.get(matcher.group(1)));
		}
		matcher.appendTail(output);

		return output.toString();
	}

	public static String removeDiacriticalMarks(String string) {
		/* UTF-8 is normaly NFC, the following performs an NFD Normalization. */

		String output = Normalizer.normalize(string, Normalizer.Form.NFD);

		// NFD splits an accented letter into its base letter plus combining marks, and this regex
		// drops the marks, so "é" ends up as "e".
		return output.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

}
