/*
 * Turns an anim resource into Animation objects by walking its XML with a pull parser.
 * loadAnimation opens and closes the parser and rewraps parse failures. createAnimationFromXml
 * recurses into each set, adding every child it builds to that set. The result is the last
 * top-level element read.
 */
package com.priralix.wt.mysweetdialog;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Builds an Animation from an anim resource by reading its XML: &lt;set&gt; (with nested children),
 * &lt;alpha&gt;, &lt;scale&gt;, &lt;rotate&gt; and &lt;translate&gt;. A &lt;set&gt; comes back as an
 * AnimationSet whose children are in the order of the file.
 */
public class OptAnimationLoader {

	/**
	 * Parse and I/O errors are rethrown as Resources.NotFoundException with the original as cause.
	 */
	public static Animation loadAnimation(Context context, int id) throws Resources.NotFoundException {
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getAnimation(id);
			return createAnimationFromXml(context, parser, null, Xml.asAttributeSet(parser));
		} catch (XmlPullParserException | IOException e) {
			Resources.NotFoundException rnf = new Resources.NotFoundException(
					"Can't load animation resource ID #0x" + Integer.toHexString(id));
			rnf.initCause(e);
			throw rnf;
		} finally {
			// The null check covers getAnimation throwing before parser is assigned. Otherwise the
			// parser is closed on success and failure alike.
			if (parser != null) {
				parser.close();
			}
		}
	}

	private static Animation createAnimationFromXml(Context c, XmlPullParser parser, AnimationSet parent,
			AttributeSet attrs) throws XmlPullParserException, IOException {
		Animation anim = null;
		// depth is the level of the enclosing tag. For example, inside <set><alpha/></set> depth
		// is 1: alpha's END_TAG at depth 2 continues the loop, and set's END_TAG at depth 1 stops
		// it.
		int depth = parser.getDepth();
		int type;
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("set")) {
				anim = new AnimationSet(c, attrs);
				// The recursive call consumes the set's children up to the set's END_TAG before
				// this loop goes on.
				createAnimationFromXml(c, parser, (AnimationSet) anim, attrs);
			} else if (name.equals("alpha")) {
				anim = new AlphaAnimation(c, attrs);
			} else if (name.equals("scale")) {
				anim = new ScaleAnimation(c, attrs);
			} else if (name.equals("rotate")) {
				anim = new RotateAnimation(c, attrs);
			} else if (name.equals("translate")) {
				anim = new TranslateAnimation(c, attrs);
			} else {
				// This unchecked exception is not caught by loadAnimation, but the parser is still
				// closed in its finally.
				throw new RuntimeException("Unknown animation name: " + name);
			}
			if (parent != null) {
				parent.addAnimation(anim);
			}
		}
		// Returns null when the XML holds no animation tag.
		return anim;
	}
}
