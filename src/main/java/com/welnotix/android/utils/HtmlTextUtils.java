/*
 * Splits strings at the last occurrence of a separator and fills a TextView with clickable links.
 * Both link setters replace every URLSpan in the text with a ShowURLSpan that carries the same URL
 * and visible text. They also install LinkMovementClickMethod so the spans receive taps.
 * setTextWithLinks finds URLs by auto-linking plain text and also loads emoticons, while
 * setHtmlText parses HTML and fetches its images through HtmlImageGetter.
 */
package com.welnotix.android.utils;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.LinkMovementClickMethod;
import com.welnotix.android.widget.ShowURLSpan;
import com.spap.nama.R;

public class HtmlTextUtils {
	private static final int linkColor = 0xFF404040;
	
	/**
	 * 拆分最后一个最配符
	 * @return 两部分，未找到时返回null
	 */
	public static String[] splitAtLastMatch(String str, String regx) {
		// Splitting "a.b.c" at "." gives "a.b" and "c".
		int i = str.lastIndexOf(regx);
		if(i >= 0) {
			return new String[]{
					str.substring(0, i),
					str.substring(i + regx.length(), str.length())
			};
		}
		return null;
	}
	
	/**
	 * 拆分为三部分
	 */
	public static String[] splitThreeParts(String str, String separator1, String separator2) {
		try {
			int i = 0;
			String[] strArray = new String[3];
			
			// With separators "#" and "@", "abc#12@3" yields "abc", "12", "3", and "abc#12" yields
			// "abc", "12", "0". A match at index 0 counts as absent. Any exception, for instance
			// when separator1 appears after separator2, is printed and returns null.
			i = str.lastIndexOf(separator2);
			if(i > 0) {
				strArray[2] = str.substring(i + separator2.length(), str.length());
			} else {
				strArray[2] = "0";
				i = str.length();
			}
	
			int j = str.lastIndexOf(separator1);
			if (j > 0) {
				strArray[1] = str.substring(j + separator1.length(), i);
			} else {
				strArray[1] = "0";
				j = str.length();
			}
			strArray[0] = str.substring(0, j);
			
			return strArray;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static void setLinkText(TextView view, String htmlStr) {
		setTextWithLinks(view, htmlStr, linkColor);
	}

	public  static void setTextWithLinks(TextView view, String htmlStr, int linkColor) {
		if (StringUtils.isEmpty(htmlStr)) {
			view.setText("");
			return;
		}
		// The input is set as plain text, not parsed as HTML. The auto-link mask makes the
		// TextView wrap web URLs in URLSpans, which the loop below reads back from getText.
		view.setAutoLinkMask(Linkify.WEB_URLS);
		view.setText(htmlStr);

		CharSequence text = view.getText();
		// The builder copies the spans, so getSpanStart can find the span objects from text inside
		// it.
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		if (text instanceof Spanned) {
			Spanned sp = (Spanned) text;
			CharacterStyle[] spans = sp.getSpans(0, sp.length(), CharacterStyle.class);

			for (int i = 0; i < spans.length; i++) {
				if (!(spans[i] instanceof URLSpan))
					continue;
				URLSpan span = (URLSpan) spans[i];
				int start = spannable.getSpanStart(span);
				int end = spannable.getSpanEnd(span);
				spannable.removeSpan(span);
				ShowURLSpan newSpan = new ShowURLSpan(view.getContext(), span.getURL(), spannable.subSequence(start, end).toString());
				spannable.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		EmoticonUtils.loadEmoticon(view.getContext(), view, spannable, 0, spannable.length(), linkColor, com.zallevan.android.R.array.expression_codes, false);
		view.setMovementMethod(LinkMovementClickMethod.getInstance());
		// The mask is cleared before the final setText so the ShowURLSpans are not auto-linked a
		// second time.
		view.setAutoLinkMask(0);
		view.setText(spannable);
	}

	public static void setHtmlText(TextView view, String htmlStr) {
		Spanned spanned = Html.fromHtml(htmlStr, new HtmlImageGetter(view.getContext(), view), null);
		SpannableStringBuilder spannable = new SpannableStringBuilder(spanned);
		CharacterStyle[] spans = spanned.getSpans(0, spanned.length(), CharacterStyle.class);

		for (int i = 0; i < spans.length; i++) {
			if (!(spans[i] instanceof URLSpan))
				continue;
			URLSpan span = (URLSpan) spans[i];
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);
			spannable.removeSpan(span);
			ShowURLSpan newSpan = new ShowURLSpan(view.getContext(), span.getURL(), spannable.subSequence(start, end).toString());
			spannable.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setMovementMethod(LinkMovementClickMethod.getInstance());
		view.setText(spannable);
	}
}
