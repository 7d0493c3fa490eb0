/*
 * Translates between SoftKey constants and text. getASSoftKeyValue and setASSoftKeyValue each
 * switch over a key and load a string resource: the display label, or the matching _value
 * resource. getSoftKeyFromValue goes the other way, testing a name against fixed lowercase tokens
 * and each key's display label in a set order, and returns null when nothing matches. The class
 * holds no state; all three methods are static and read resources through the Context passed in,
 * so results follow that context's configuration.
 */
package com.telvivik.settings.screen;

import android.content.Context;

import com.telvivik.settings.R;

public class SoftKeyManager {
    /**
     * Every constant has a label case, a value case and a branch in getSoftKeyFromValue below.
     */
    public enum SoftKey {
        /**
         * NONE is a selectable key with its own label and value; an unrecognized name yields null
         * from getSoftKeyFromValue, not NONE.
         */
        NONE,
        CANCEL,
        SPLIT,
        END,
        MUTE,
        RECORD,
        NOTE,
        CODEC,
        DTMFPAD,
        RELEASE,
        HOLD,
        RESUME,
        XFER,
        CONF,
        CFWD,
        REJECT,
        AUDIO,
        VIDEO,
        REPEAT,
        REDIAL,
        COMPLETE,
        NEWCALL,
        SELECTION,
        CALLLOGS,
        EXIT,
        EDIT,
        CONTACTS,
        DND,
        AUTOREDIAL,
        OK,
        CALLBACK,
        DIAL,
        MWI,
        PICKUP,
        JOIN,
        ANSWER;
    }

    public static final String TAG = "SoftKeyManager";

    /**
     * Returns the localized display label for a key. A null softkey throws NullPointerException at
     * the switch.
     */
    public static String getASSoftKeyValue(Context context, SoftKey softkey) {
        // Stays null only if no case below matches; each constant has one now, so a constant added
        // to the enum without a case here would return null rather than fail.
        String softkeyString = null;

        // Cases are not in enum order; since each ends in break, order has no effect, but a
        // dropped break would fall into the next case and overwrite the result.
        switch (softkey) {
            case NONE:
                // getString resolves against the context's current configuration, so the same key
                // can return different text per locale.
                softkeyString = context.getString(R.string.softkey_none);
                break;
            case CANCEL:
                softkeyString = context.getString(R.string.softkey_cancel);
                break;
            case CODEC:
                softkeyString = context.getString(R.string.softkey_codec);
                break;
            case DTMFPAD:
                softkeyString = context.getString(R.string.softkey_dtmfpad);
                break;
            case END:
                softkeyString = context.getString(R.string.softkey_end);
                break;
            case MUTE:
                softkeyString = context.getString(R.string.softkey_mute);
                break;
            case NOTE:
                // NOTE loads the notepad resource, so the resource name differs from the constant
                // here and in the other two methods.
                softkeyString = context.getString(R.string.softkey_notepad);
                break;
            case RECORD:
                softkeyString = context.getString(R.string.softkey_record);
                break;
            case SPLIT:
                softkeyString = context.getString(R.string.softkey_split);
                break;
            case AUDIO:
                softkeyString = context.getString(R.string.softkey_audio);
                break;
            case CFWD:
                softkeyString = context.getString(R.string.softkey_cfwd);
                break;
            case CONF:
                softkeyString = context.getString(R.string.softkey_conf);
                break;
            case HOLD:
                softkeyString = context.getString(R.string.softkey_hold);
                break;
            case REJECT:
                softkeyString = context.getString(R.string.softkey_reject);
                break;
            case RELEASE:
                softkeyString = context.getString(R.string.softkey_release);
                break;
            case VIDEO:
                softkeyString = context.getString(R.string.softkey_video);
                break;
            case XFER:
                softkeyString = context.getString(R.string.softkey_xfer);
                break;
            case COMPLETE:
                softkeyString = context.getString(R.string.softkey_complete);
                break;
            case REDIAL:
                softkeyString = context.getString(R.string.softkey_redial);
                break;
            case REPEAT:
                softkeyString = context.getString(R.string.softkey_repeat);
                break;
            case NEWCALL:
                // NEWCALL uses the camel-case newCall resource.
                softkeyString = context.getString(R.string.softkey_newCall);
                break;
            case RESUME:
                softkeyString = context.getString(R.string.softkey_resume);
                break;
            case SELECTION:
                softkeyString = context.getString(R.string.softkey_selection);
                break;
            case CONTACTS:
                softkeyString = context.getString(R.string.softkey_contacts);
                break;
              case CALLLOGS:
                softkeyString = context.getString(R.string.softkey_calllogs);
                break;
            case DND:
                softkeyString = context.getString(R.string.softkey_dnd);
                break;
            case OK:
                softkeyString = context.getString(R.string.softkey_ok);
                break;
            case AUTOREDIAL:
                // AUTOREDIAL maps to the auto_redial resource, with an underscore the constant
                // lacks.
                softkeyString = context.getString(R.string.softkey_auto_redial);
                break;
            case EDIT:
                softkeyString = context.getString(R.string.softkey_edit);
                break;
            case EXIT:
                softkeyString = context.getString(R.string.softkey_exit);
                break;
            case CALLBACK:
                softkeyString = context.getString(R.string.softkey_callback);
                break;
            case DIAL:
                softkeyString = context.getString(R.string.softkey_dial);
                break;
            case MWI:
                softkeyString = context.getString(R.string.softkey_mwi);
                break;
            case PICKUP:
                softkeyString = context.getString(R.string.softkey_pickup);
                break;
            case JOIN:
                softkeyString = context.getString(R.string.softkey_join);
                break;
            case ANSWER:
                softkeyString = context.getString(R.string.softkey_answer);
                break;
            // Reached only by a constant without a case; the result then stays null.
            default:
                break;
        }
        return softkeyString;
    }

    /**
     * Despite the set prefix, changes no state: returns the stored form of a key, the _value
     * resource paired with its label in getASSoftKeyValue. A null softkey throws
     * NullPointerException at the switch, as in the label method.
     */
    public static String setASSoftKeyValue(Context context, SoftKey softkey) {
        String softkeyString = null;
        // The cases mirror getASSoftKeyValue one for one; a key added to one switch needs the
        // matching resource and case in the other.
        switch (softkey) {
            case NONE:
                softkeyString = context.getString(R.string.softkey_none_value);
                break;
            case CANCEL:
                softkeyString = context.getString(R.string.softkey_cancel_value);
                break;
            case CODEC:
                softkeyString = context.getString(R.string.softkey_codec_value);
                break;
            case DTMFPAD:
                softkeyString = context.getString(R.string.softkey_dtmfpad_value);
                break;
            case END:
                softkeyString = context.getString(R.string.softkey_end_value);
                break;
            case MUTE:
                softkeyString = context.getString(R.string.softkey_mute_value);
                break;
            case NOTE:
                // As in the label switch, NOTE reads the notepad resource, here its _value form.
                softkeyString = context.getString(R.string.softkey_notepad_value);
                break;
            case RECORD:
                softkeyString = context.getString(R.string.softkey_record_value);
                break;
            case SPLIT:
                softkeyString = context.getString(R.string.softkey_split_value);
                break;
            case AUDIO:
                softkeyString = context.getString(R.string.softkey_audio_value);
                break;
            case CFWD:
                softkeyString = context.getString(R.string.softkey_cfwd_value);
                break;
            case CONF:
                softkeyString = context.getString(R.string.softkey_conf_value);
                break;
            case HOLD:
                softkeyString = context.getString(R.string.softkey_hold_value);
                break;
            case REJECT:
                softkeyString = context.getString(R.string.softkey_reject_value);
                break;
            case RELEASE:
                softkeyString = context.getString(R.string.softkey_release_value);
                break;
            case VIDEO:
                softkeyString = context.getString(R.string.softkey_video_value);
                break;
            case XFER:
                softkeyString = context.getString(R.string.softkey_xfer_value);
                break;
            case COMPLETE:
                softkeyString = context.getString(R.string.softkey_complete_value);
                break;
            case REDIAL:
                softkeyString = context.getString(R.string.softkey_redial_value);
                break;
            case REPEAT:
                softkeyString = context.getString(R.string.softkey_repeat_value);
                break;
            case NEWCALL:
                softkeyString = context.getString(R.string.softkey_newCall_value);
                break;
            case RESUME:
                softkeyString = context.getString(R.string.softkey_resume_value);
                break;
            case SELECTION:
                softkeyString = context.getString(R.string.softkey_selection_value);
                break;
            case CONTACTS:
                softkeyString = context.getString(R.string.softkey_contacts_value);
                break;
              case CALLLOGS:
                softkeyString = context.getString(R.string.softkey_calllogs_value);
                break;
            case DND:
                softkeyString = context.getString(R.string.softkey_dnd_value);
                break;
            case OK:
                softkeyString = context.getString(R.string.softkey_ok_value);
                break;
            case AUTOREDIAL:
                softkeyString = context.getString(R.string.softkey_auto_redial_value);
                break;
            case EDIT:
                softkeyString = context.getString(R.string.softkey_edit_value);
                break;
            case EXIT:
                softkeyString = context.getString(R.string.softkey_exit_value);
                break;
            case CALLBACK:
                softkeyString = context.getString(R.string.softkey_callback_value);
                break;
            case DIAL:
                softkeyString = context.getString(R.string.softkey_dial_value);
                break;
            case MWI:
                softkeyString = context.getString(R.string.softkey_mwi_value);
                break;
            case PICKUP:
                softkeyString = context.getString(R.string.softkey_pickup_value);
                break;
            case JOIN:
                softkeyString = context.getString(R.string.softkey_join_value);
                break;
            case ANSWER:
                softkeyString = context.getString(R.string.softkey_answer_value);
                break;
            // Reached only by a constant without a case, leaving the result null.
            default:
                break;
        }

        // Null only for a key without a case above.
        return softkeyString;
    }

    /**
     * Accepts a name in either form, a fixed lowercase token or the key's localized label; it
     * never compares against the _value resources, so a stored value is recognized only if it
     * equals one of these. Comparison is exact and case-sensitive.
     */
    public static SoftKey getSoftKeyFromValue(Context context, String name) {
        // Null is returned when no branch matches, including for a null name: every literal's
        // equals(null) and every label's equals(null) is false, so the chain falls through without
        // throwing.
        SoftKey softKey = null;

        // Branches run top to bottom and the first match wins, so if two localized labels were
        // identical the earlier branch would take the name. Each failed branch loads one label
        // with getString; resolving ANSWER, the last, tests all 36 branches.
        if ("end".equals(name)
                || context.getString(R.string.softkey_end).equals(name)) {
            softKey = SoftKey.END;
        } else if ("rls".equals(name)
                || context.getString(R.string.softkey_release).equals(name)) {
            softKey = SoftKey.RELEASE;
        } else if ("hold".equals(name)
                || context.getString(R.string.softkey_hold).equals(name)) {
            softKey = SoftKey.HOLD;
        } else if ("xfer".equals(name)
                || context.getString(R.string.softkey_xfer).equals(name)) {
            softKey = SoftKey.XFER;
        } else if ("conf".equals(name)
                || context.getString(R.string.softkey_conf).equals(name)) {
            softKey = SoftKey.CONF;
        } else if ("cfwd".equals(name) || "forward".equals(name)
                || context.getString(R.string.softkey_cfwd).equals(name)) {
            // Two tokens reach CFWD, "cfwd" and "forward"; tokens need not equal the constant's
            // name.
            softKey = SoftKey.CFWD;
        } else if ("reject".equals(name)
                || context.getString(R.string.softkey_reject).equals(name)) {
            softKey = SoftKey.REJECT;
        } else if ("audio".equals(name)
                || context.getString(R.string.softkey_audio).equals(name)) {
            softKey = SoftKey.AUDIO;
        } else if ("video".equals(name)
                || context.getString(R.string.softkey_video).equals(name)) {
            softKey = SoftKey.VIDEO;
        } else if ("cancel".equals(name)
                || context.getString(R.string.softkey_cancel).equals(name)) {
            softKey = SoftKey.CANCEL;
        }else if ("ok".equals(name)
                || context.getString(R.string.softkey_ok).equals(name)) {
            softKey = SoftKey.OK;
        } else if ("split".equals(name)
                || context.getString(R.string.softkey_split).equals(name)) {
            softKey = SoftKey.SPLIT;
        } else if ("mute".equals(name)
                || context.getString(R.string.softkey_mute).equals(name)) {
            softKey = SoftKey.MUTE;
        } else if ("record".equals(name)
                || context.getString(R.string.softkey_record).equals(name)) {
            softKey = SoftKey.RECORD;
        } else if ("note".equals(name)
                || context.getString(R.string.softkey_notepad).equals(name)) {
            // The token here is "note" while the label resource is softkey_notepad.
            softKey = SoftKey.NOTE;
        } else if ("codec".equals(name)
                || context.getString(R.string.softkey_codec).equals(name)) {
            softKey = SoftKey.CODEC;
        } else if ("dtmfpad".equals(name) || "dialpad".equals(name)
                || context.getString(R.string.softkey_dtmfpad).equals(name)) {
            // DTMFPAD accepts "dtmfpad" or "dialpad" besides its label.
            softKey = SoftKey.DTMFPAD;
        } else if ("repeat".equals(name)
                || context.getString(R.string.softkey_repeat).equals(name)) {
            softKey = SoftKey.REPEAT;
        } else if ("redial".equals(name)
                || context.getString(R.string.softkey_redial).equals(name)) {
            softKey = SoftKey.REDIAL;
        } else if ("complete".equals(name) || "complet".equals(name)
                || context.getString(R.string.softkey_complete).equals(name)) {
			// Both "complete" and "complet" resolve here, the second exactly as spelled.
			softKey = SoftKey.COMPLETE;
		} else if ("new".equals(name)
                || context.getString(R.string.softkey_newCall).equals(name)) {
            // NEWCALL is matched by the token "new", not "newcall".
            softKey = SoftKey.NEWCALL;
        }  else if ("resume".equals(name)
                || context.getString(R.string.softkey_resume).equals(name)) {
            softKey = SoftKey.RESUME;
        } else if ("selection".equals(name) || "select".equals(name)
                || context.getString(R.string.softkey_selection).equals(name)) {
            // Both "selection" and "select" are accepted.
            softKey = SoftKey.SELECTION;
        }  else if ("exit".equals(name)
                || context.getString(R.string.softkey_exit).equals(name)) {
            softKey = SoftKey.EXIT;
        }  else if ("contact".equals(name)
                || context.getString(R.string.softkey_contacts).equals(name)) {
            // The token is "contact", singular, so "contacts" matches only if it equals the
            // localized label.
            softKey = SoftKey.CONTACTS;
        } else if ("clogs".equals(name)
                || context.getString(R.string.softkey_calllogs).equals(name)) {
            // CALLLOGS is matched by the token "clogs".
            softKey = SoftKey.CALLLOGS;
        }  else if ("dnd".equals(name)
                || context.getString(R.string.softkey_dnd).equals(name)) {
            softKey = SoftKey.DND;
        } else if ("edit".equals(name)
                || context.getString(R.string.softkey_edit).equals(name)) {
            softKey = SoftKey.EDIT;
        } else if ("autoredial".equals(name)
                || context.getString(R.string.softkey_auto_redial).equals(name)) {
            softKey = SoftKey.AUTOREDIAL;
        }else if ("none".equals(name)
                || context.getString(R.string.softkey_none).equals(name)) {
            // NONE is the thirtieth branch, so "none" matches only after the 29 earlier branches
            // have each loaded their label; its own label is not loaded because the literal test
            // short-circuits.
            softKey = SoftKey.NONE;
        } else if ("lor".equals(name)
                || context.getString(R.string.softkey_callback).equals(name)) {
            // CALLBACK is reached by the token "lor" or its label.
            softKey = SoftKey.CALLBACK;
        } else if ("send".equals(name)
                || context.getString(R.string.softkey_dial).equals(name)) {
            // DIAL uses the token "send".
            softKey = SoftKey.DIAL;
        } else if ("mwi".equals(name)
                || context.getString(R.string.softkey_mwi).equals(name)) {
            softKey = SoftKey.MWI;
        } else if ("pickup".equals(name)
                || context.getString(R.string.softkey_pickup).equals(name)) {
            softKey = SoftKey.PICKUP;
        } else if ("join".equals(name)
                || context.getString(R.string.softkey_join).equals(name)) {
            softKey = SoftKey.JOIN;
        } else if ("accept".equals(name)
                || context.getString(R.string.softkey_answer).equals(name)) {
            // ANSWER uses the token "accept"; as the final branch, a name matching nothing has
            // been tested against every branch before null is returned.
            softKey = SoftKey.ANSWER;
        }
        // The result can be null, so callers must handle a name that matched no branch.
        return softKey;
    }
}
