/*
 * Builds an object tree from an XML resource by reflection: inflate finds the root tag, creates it
 * through createItem and onCreateItem, attaches it to the optional root, then inflateChildren
 * recurses depth first through the nested tags. The default package, set through setDefaultPackage
 * or copied by the cloning constructor, completes short tag names. XML, IO and reflection failures
 * all surface as InflateException carrying the original cause.
 */
package com.telvivik.settings.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * Inflates a tree of items from an XML resource. Each tag names a class, taken as a full name when
 * it holds a dot and otherwise looked up in the default package; the class needs a
 * (Context, AttributeSet) constructor. Each item is added to its parent before its own children
 * are inflated.
 */
public abstract class GenericInflater<T, P extends GenericInflater.Parent> {

    /**
     * Implemented by any item that has children in the XML, since inflateChildren casts each
     * parent to it.
     */
    public interface Parent<T> {
        void addItemFromInflater(T child);
    }

    /**
     * Reflection must find a public constructor with exactly these parameter types.
     */
    private static final Class<?>[] CONSTRUCTOR_SIGNATURE = new Class[] {
            Context.class, AttributeSet.class };

    protected final Context mContext;

    /**
     * Prefixed to names with no dot by plain concatenation, so it must end with a dot:
     * "android.widget." and "Button" give "android.widget.Button".
     */
    private String mDefaultPackage;

    protected GenericInflater(Context context) {
        mContext = context;
    }

    /**
     * Copies the package so a clone resolves tags the same way under another context.
     */
    protected GenericInflater(GenericInflater<T, P> original, Context newContext) {
        mContext = newContext;
        mDefaultPackage = original.mDefaultPackage;
    }

    public abstract GenericInflater<T, P> cloneInContext(Context newContext);

    public void setDefaultPackage(String defaultPackage) {
        mDefaultPackage = defaultPackage;
    }

    public T inflate(int resId, P root) {
        XmlResourceParser parser = mContext.getResources().getXml(resId);
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                // Skips to the root element.
            }
            // A document without elements ends with no start tag, and this is reported with the
            // parser position.
            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription()
                        + ": No start tag found!");
            }
            // The wrapper reads the parser's current tag, so each item created later sees its own
            // attributes through this same object.
            AttributeSet attrs = Xml.asAttributeSet(parser);
            T item = createItem(parser.getName(), attrs);
            if (root != null) {
                // The root receives the item before the item's children exist.
                root.addItemFromInflater(item);
            }
            inflateChildren(parser, item, attrs);
            return item;
        } catch (XmlPullParserException | IOException e) {
            InflateException ex = new InflateException(e.getMessage());
            ex.initCause(e);
            throw ex;
        } finally {
            // Runs on success and on every exception.
            parser.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void inflateChildren(XmlPullParser parser, T parent, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        // Depth of the parent's tag; the loop ends at the end tag back at this depth, so deeper
        // end tags only close nested children.
        final int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            // The cast below is unchecked: a parent that does not implement Parent throws
            // ClassCastException when it has a child tag.
            T item = createItem(parser.getName(), attrs);
            ((Parent<T>) parent).addItemFromInflater(item);
            // Example: for <A><B/><C><D/></C></A>, B and C are added to A, and D is added to C
            // during the recursive call.
            inflateChildren(parser, item, attrs);
        }
    }

    private T createItem(String name, AttributeSet attrs) {
        try {
            return onCreateItem(name, attrs);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an InflateException with the tag position and name.
            InflateException ex = new InflateException(attrs.getPositionDescription()
                    + ": Error inflating class " + name);
            ex.initCause(e);
            throw ex;
        }
    }

    @SuppressWarnings("unchecked")
    protected T onCreateItem(String name, AttributeSet attrs) throws ClassNotFoundException {
        // A name with a dot, or any name when no default package is set, is used as is.
        String className = name.indexOf('.') >= 0 || mDefaultPackage == null
                ? name : mDefaultPackage + name;
        Class<?> clazz = mContext.getClassLoader().loadClass(className);
        try {
            Constructor<?> constructor = clazz.getConstructor(CONSTRUCTOR_SIGNATURE);
            return (T) constructor.newInstance(mContext, attrs);
        } catch (ReflectiveOperationException e) {
            InflateException ex = new InflateException(attrs.getPositionDescription()
                    + ": Error inflating class " + className);
            ex.initCause(e);
            throw ex;
        }
    }
}
