/*
 * Builds a spinner of choices from the files found under /etc/tone.profile, shows it to the user,
 * and publishes the chosen code as a system property. onCreate fills a static map from two-letter
 * region codes to localized labels, then walks the directory tree with search. search reads that
 * map and appends to two parallel lists, one of labels and one of codes. onCreate then appends a
 * final NONE entry, hands both lists to the spinner, and preselects the value stored in
 * ConfigManager. onLoaded puts NONE in place when that stored value is blank, and save writes the
 * spinner's current code to persist.sys.tonelocale after the base class has saved.
 */
package com.telvivik.settings;

import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.SettingsFragment;
import com.telvivik.settings.component.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with the component manager as the load and save listener, so onLoaded and
 * onSetted are called back for components of the layout loaded in onCreate.
 */
public class ToneProfileSettings extends SettingsFragment implements
        ComponentManager.OnConfigLoadAndSaveListener {

    private static final String TAG = "ToneProfile";
    /**
     * The spinner bound to the "Select Your Tone" item key; it stays null until onCreate has run,
     * which is why save checks it.
     */
    private Spinner mSelectCountryTone;
    /**
     * Display labels, index-aligned with mToneValueList: entry i here is the label shown for the
     * code at entry i there, so the two lists must always be appended together.
     */
    private List<String> mToneNameList;
    /**
     * Codes stored when an entry is chosen: the two characters cut from each matching file name,
     * plus NONE as the last entry.
     */
    private List<String> mToneValueList;
    private String mDefaultValue;
    /**
     * Static, so one map is shared by every instance and is replaced each time initToneNameMap
     * runs; search reads it, so it must be filled first.
     */
    private static HashMap<String, String> map;

    /**
     * Replaces the map with a new one from each two-letter code to its localized string, read
     * through getString, so the labels follow the current locale and the fragment needs a context
     * when this runs.
     */
    public void initToneNameMap() {
        map = new HashMap<String, String>();
        map.put("AF", getString(R.string.tone_AF));
        map.put("AX", getString(R.string.tone_AX));
        map.put("AL", getString(R.string.tone_AL));
        map.put("DZ", getString(R.string.tone_DZ));
        map.put("AS", getString(R.string.tone_AS));
        map.put("AD", getString(R.string.tone_AD));
        map.put("AO", getString(R.string.tone_AO));
        map.put("AI", getString(R.string.tone_AI));
        map.put("AQ", getString(R.string.tone_AQ));
        map.put("AG", getString(R.string.tone_AG));
        map.put("AR", getString(R.string.tone_AR));
        map.put("AM", getString(R.string.tone_AM));
        map.put("AW", getString(R.string.tone_AW));
        map.put("AU", getString(R.string.tone_AU));
        map.put("AT", getString(R.string.tone_AT));
        map.put("AZ", getString(R.string.tone_AZ));
        map.put("BS", getString(R.string.tone_BS));
        map.put("BH", getString(R.string.tone_BH));
        map.put("BD", getString(R.string.tone_BD));
        map.put("BB", getString(R.string.tone_BB));
        map.put("BY", getString(R.string.tone_BY));
        map.put("BE", getString(R.string.tone_BE));
        map.put("BZ", getString(R.string.tone_BZ));
        map.put("BJ", getString(R.string.tone_BJ));
        map.put("BM", getString(R.string.tone_BM));
        map.put("BT", getString(R.string.tone_BT));
        map.put("BO", getString(R.string.tone_BO));
        map.put("BQ", getString(R.string.tone_BQ));
        map.put("BA", getString(R.string.tone_BA));
        map.put("BW", getString(R.string.tone_BW));
        map.put("BV", getString(R.string.tone_BV));
        map.put("BR", getString(R.string.tone_BR));
        map.put("IO", getString(R.string.tone_IO));
        map.put("BN", getString(R.string.tone_BN));
        map.put("BG", getString(R.string.tone_BG));
        map.put("BF", getString(R.string.tone_BF));
        map.put("BI", getString(R.string.tone_BI));
        map.put("KH", getString(R.string.tone_KH));
        map.put("CM", getString(R.string.tone_CM));
        map.put("CA", getString(R.string.tone_CA));
        map.put("CV", getString(R.string.tone_CV));
        map.put("KY", getString(R.string.tone_KY));
        map.put("CF", getString(R.string.tone_CF));
        map.put("TD", getString(R.string.tone_TD));
        map.put("CL", getString(R.string.tone_CL));
        map.put("CN", getString(R.string.tone_CN));
        map.put("CX", getString(R.string.tone_CX));
        map.put("CC", getString(R.string.tone_CC));
        map.put("CO", getString(R.string.tone_CO));
        map.put("KM", getString(R.string.tone_KM));
        map.put("CG", getString(R.string.tone_CG));
        map.put("CD", getString(R.string.tone_CD));
        map.put("CK", getString(R.string.tone_CK));
        map.put("CR", getString(R.string.tone_CR));
        map.put("CI", getString(R.string.tone_CI));
        map.put("HR", getString(R.string.tone_HR));
        map.put("CU", getString(R.string.tone_CU));
        map.put("CW", getString(R.string.tone_CW));
        map.put("CY", getString(R.string.tone_CY));
        map.put("CZ", getString(R.string.tone_CZ));
        map.put("DK", getString(R.string.tone_DK));
        map.put("DJ", getString(R.string.tone_DJ));
        map.put("DM", getString(R.string.tone_DM));
        map.put("DO", getString(R.string.tone_DO));
        map.put("EC", getString(R.string.tone_EC));
        map.put("EG", getString(R.string.tone_EG));
        map.put("SV", getString(R.string.tone_SV));
        map.put("GQ", getString(R.string.tone_GQ));
        map.put("ER", getString(R.string.tone_ER));
        map.put("EE", getString(R.string.tone_EE));
        map.put("ET", getString(R.string.tone_ET));
        map.put("FK", getString(R.string.tone_FK));
        map.put("FO", getString(R.string.tone_FO));
        map.put("FJ", getString(R.string.tone_FJ));
        map.put("FI", getString(R.string.tone_FI));
        map.put("FR", getString(R.string.tone_FR));
        map.put("GF", getString(R.string.tone_GF));
        map.put("PF", getString(R.string.tone_PF));
        map.put("TF", getString(R.string.tone_TF));
        map.put("GA", getString(R.string.tone_GA));
        map.put("GM", getString(R.string.tone_GM));
        map.put("GE", getString(R.string.tone_GE));
        map.put("DE", getString(R.string.tone_DE));
        map.put("GH", getString(R.string.tone_GH));
        map.put("GI", getString(R.string.tone_GI));
        map.put("GR", getString(R.string.tone_GR));
        map.put("GL", getString(R.string.tone_GL));
        map.put("GD", getString(R.string.tone_GD));
        map.put("GP", getString(R.string.tone_GP));
        map.put("GU", getString(R.string.tone_GU));
        map.put("GT", getString(R.string.tone_GT));
        map.put("GG", getString(R.string.tone_GG));
        map.put("GN", getString(R.string.tone_GN));
        map.put("GW", getString(R.string.tone_GW));
        map.put("GY", getString(R.string.tone_GY));
        map.put("HT", getString(R.string.tone_HT));
        map.put("HM", getString(R.string.tone_HM));
        map.put("VA", getString(R.string.tone_VA));
        map.put("HN", getString(R.string.tone_HN));
        map.put("HK", getString(R.string.tone_HK));
        map.put("HU", getString(R.string.tone_HU));
        map.put("IS", getString(R.string.tone_IS));
        map.put("IN", getString(R.string.tone_IN));
        map.put("ID", getString(R.string.tone_ID));
        map.put("IR", getString(R.string.tone_IR));
        map.put("IQ", getString(R.string.tone_IQ));
        map.put("IE", getString(R.string.tone_IE));
        map.put("IM", getString(R.string.tone_IM));
        map.put("IL", getString(R.string.tone_IL));
        map.put("IT", getString(R.string.tone_IT));
        map.put("JM", getString(R.string.tone_JM));
        map.put("JP", getString(R.string.tone_JP));
        map.put("JE", getString(R.string.tone_JE));
        map.put("JO", getString(R.string.tone_JO));
        map.put("KZ", getString(R.string.tone_KZ));
        map.put("KE", getString(R.string.tone_KE));
        map.put("KI", getString(R.string.tone_KI));
        map.put("KP", getString(R.string.tone_KP));
        map.put("KR", getString(R.string.tone_KR));
        map.put("KW", getString(R.string.tone_KW));
        map.put("KG", getString(R.string.tone_KG));
        map.put("LA", getString(R.string.tone_LA));
        map.put("LV", getString(R.string.tone_LV));
        map.put("LB", getString(R.string.tone_LB));
        map.put("LS", getString(R.string.tone_LS));
        map.put("LR", getString(R.string.tone_LR));
        map.put("LY", getString(R.string.tone_LY));
        map.put("LI", getString(R.string.tone_LI));
        map.put("LT", getString(R.string.tone_LT));
        map.put("LU", getString(R.string.tone_LU));
        map.put("MO", getString(R.string.tone_MO));
        map.put("MK", getString(R.string.tone_MK));
        map.put("MG", getString(R.string.tone_MG));
        map.put("MW", getString(R.string.tone_MW));
        map.put("MY", getString(R.string.tone_MY));
        map.put("MV", getString(R.string.tone_MV));
        map.put("ML", getString(R.string.tone_ML));
        map.put("MT", getString(R.string.tone_MT));
        map.put("MH", getString(R.string.tone_MH));
        map.put("MQ", getString(R.string.tone_MQ));
        map.put("MR", getString(R.string.tone_MR));
        map.put("MU", getString(R.string.tone_MU));
        map.put("YT", getString(R.string.tone_YT));
        map.put("MX", getString(R.string.tone_MX));
        map.put("FM", getString(R.string.tone_FM));
        map.put("MD", getString(R.string.tone_MD));
        map.put("MC", getString(R.string.tone_MC));
        map.put("MN", getString(R.string.tone_MN));
        map.put("ME", getString(R.string.tone_ME));
        map.put("MS", getString(R.string.tone_MS));
        map.put("MA", getString(R.string.tone_MA));
        map.put("MZ", getString(R.string.tone_MZ));
        map.put("MM", getString(R.string.tone_MM));
        map.put("NA", getString(R.string.tone_NA));
        map.put("NR", getString(R.string.tone_NR));
        map.put("NP", getString(R.string.tone_NP));
        map.put("NL", getString(R.string.tone_NL));
        map.put("NC", getString(R.string.tone_NC));
        map.put("NZ", getString(R.string.tone_NZ));
        map.put("NI", getString(R.string.tone_NI));
        map.put("NE", getString(R.string.tone_NE));
        map.put("NG", getString(R.string.tone_NG));
        map.put("NU", getString(R.string.tone_NU));
        map.put("NF", getString(R.string.tone_NF));
        map.put("MP", getString(R.string.tone_MP));
        map.put("NO", getString(R.string.tone_NO));
        map.put("OM", getString(R.string.tone_OM));
        map.put("PK", getString(R.string.tone_PK));
        map.put("PW", getString(R.string.tone_PW));
        map.put("PS", getString(R.string.tone_PS));
        map.put("PA", getString(R.string.tone_PA));
        map.put("PG", getString(R.string.tone_PG));
        map.put("PY", getString(R.string.tone_PY));
        map.put("PE", getString(R.string.tone_PE));
        map.put("PH", getString(R.string.tone_PH));
        map.put("PN", getString(R.string.tone_PN));
        map.put("PL", getString(R.string.tone_PL));
        map.put("PT", getString(R.string.tone_PT));
        map.put("PR", getString(R.string.tone_PR));
        map.put("QA", getString(R.string.tone_QA));
        map.put("RE", getString(R.string.tone_RE));
        map.put("RO", getString(R.string.tone_RO));
        map.put("RU", getString(R.string.tone_RU));
        map.put("RW", getString(R.string.tone_RW));
        map.put("BL", getString(R.string.tone_BL));
        map.put("SH", getString(R.string.tone_SH));
        map.put("KN", getString(R.string.tone_KN));
        map.put("LC", getString(R.string.tone_LC));
        map.put("MF", getString(R.string.tone_MF));
        map.put("PM", getString(R.string.tone_PM));
        map.put("VC", getString(R.string.tone_VC));
        map.put("WS", getString(R.string.tone_WS));
        map.put("SM", getString(R.string.tone_SM));
        map.put("ST", getString(R.string.tone_ST));
        map.put("SA", getString(R.string.tone_SA));
        map.put("SN", getString(R.string.tone_SN));
        map.put("RS", getString(R.string.tone_RS));
        map.put("SC", getString(R.string.tone_SC));
        map.put("SL", getString(R.string.tone_SL));
        map.put("SG", getString(R.string.tone_SG));
        map.put("SX", getString(R.string.tone_SX));
        map.put("SK", getString(R.string.tone_SK));
        map.put("SI", getString(R.string.tone_SI));
        map.put("SB", getString(R.string.tone_SB));
        map.put("SO", getString(R.string.tone_SO));
        map.put("ZA", getString(R.string.tone_ZA));
        map.put("GS", getString(R.string.tone_GS));
        map.put("SS", getString(R.string.tone_SS));
        map.put("ES", getString(R.string.tone_ES));
        map.put("LK", getString(R.string.tone_LK));
        map.put("SD", getString(R.string.tone_SD));
        map.put("SR", getString(R.string.tone_SR));
        map.put("SJ", getString(R.string.tone_SJ));
        map.put("SZ", getString(R.string.tone_SZ));
        map.put("SE", getString(R.string.tone_SE));
        map.put("CH", getString(R.string.tone_CH));
        map.put("SY", getString(R.string.tone_SY));
        map.put("TW", getString(R.string.tone_TW));
        map.put("TJ", getString(R.string.tone_TJ));
        map.put("TZ", getString(R.string.tone_TZ));
        map.put("TH", getString(R.string.tone_TH));
        map.put("TL", getString(R.string.tone_TL));
        map.put("TG", getString(R.string.tone_TG));
        map.put("TK", getString(R.string.tone_TK));
        map.put("TO", getString(R.string.tone_TO));
        map.put("TT", getString(R.string.tone_TT));
        map.put("TN", getString(R.string.tone_TN));
        map.put("TR", getString(R.string.tone_TR));
        map.put("TM", getString(R.string.tone_TM));
        map.put("TC", getString(R.string.tone_TC));
        map.put("TV", getString(R.string.tone_TV));
        map.put("UG", getString(R.string.tone_UG));
        map.put("UA", getString(R.string.tone_UA));
        map.put("AE", getString(R.string.tone_AE));
        map.put("GB", getString(R.string.tone_GB));
        map.put("US", getString(R.string.tone_US));
        map.put("UM", getString(R.string.tone_UM));
        map.put("UY", getString(R.string.tone_UY));
        map.put("UZ", getString(R.string.tone_UZ));
        map.put("VU", getString(R.string.tone_VU));
        map.put("VE", getString(R.string.tone_VE));
        map.put("VN", getString(R.string.tone_VN));
        map.put("VG", getString(R.string.tone_VG));
        map.put("VI", getString(R.string.tone_VI));
        map.put("WF", getString(R.string.tone_WF));
        map.put("EH", getString(R.string.tone_EH));
        map.put("YE", getString(R.string.tone_YE));
        map.put("ZM", getString(R.string.tone_ZM));
        map.put("ZW", getString(R.string.tone_ZW));
        // NONE is the one key that is not two letters; it maps to the same default label that
        // onCreate adds for the fallback entry.
        map.put("NONE", getString(R.string.tone_default));
    }


    /**
     * Builds the spinner's entries in a fixed order: layout and listener first, then the label
     * map, then the directory scan, and finally the NONE entry and the stored selection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be loaded before the component lookup below, otherwise there is no
        // item with the "Select Your Tone" key to find.
        loadConfigResource(R.layout.tone_profile_layout);
        getComponentManager().setOnConfigLoadAndSaveListener(this);
        // The component registered under this key is assumed to be a Spinner; any other component
        // type makes the cast throw.
        mSelectCountryTone = (Spinner) getComponentManager().findComponentByItemKey("Select Your Tone");
        // Has to come before search, because search looks up each code in the static map to get
        // its label.
        initToneNameMap();
        // New lists on every onCreate, so a recreated fragment does not keep entries from an
        // earlier scan.
        mToneNameList = new ArrayList<>();
        mToneValueList = new ArrayList<>();

        // Scan root; if it is missing or is not a directory, search treats it as a single file
        // whose name does not match, so only the NONE entry is offered.
        File file = new File("/etc/tone.profile");
        // Lower-case suffix handed to search; search upper-cases names before testing them, so
        // files are in practice accepted by its ".TXT" test, whatever the case of the extension.
        String toneName = ".txt";
        search(file, toneName);
        // Appended after the scan, so the default is always the last choice, and it is present
        // even when no file matched.
        mToneNameList.add(getString(R.string.tone_default));
        mToneValueList.add("NONE");
        // The spinner takes arrays, so the lists are copied index by index, keeping entry i of the
        // names aligned with entry i of the values.
        String[] mToneNames = new String[mToneNameList.size()];
        String[] mToneValues = new String[mToneValueList.size()];
        for (int i = 0; i < mToneNameList.size(); i++) {
            mToneNames[i] = mToneNameList.get(i);
            mToneValues[i] = mToneValueList.get(i);
        }
        // Inputs are the labels the user sees and values are the codes stored; both arrays come
        // from the same loop, so they have the same length and order.
        mSelectCountryTone.setInputs(mToneNames);
        mSelectCountryTone.setValues(mToneValues);
        // Reads the saved selection from the "Tele Config" section of the "EUI CONFIG MODULE"
        // module, under the same key as the spinner, and trims surrounding whitespace before use.
        String vaule = ConfigManager.getInstance().getStringConfig("EUI CONFIG MODULE", "Tele Config", "Select Your Tone").trim();
        // A blank saved value means nothing has been chosen yet, so NONE, the code of the appended
        // default entry, is selected instead.
        if (TextUtils.isEmpty(vaule)) {
            vaule = "NONE";
        }
        // Preselects by raw stored code rather than by label; for example, a saved "US" selects
        // the entry whose value came from a file named like TONE_US.txt.
        mSelectCountryTone.setRawValue(vaule);
    }

    /**
     * Called when a component's value is loaded; it re-reads the same config key as onCreate
     * rather than using the component passed in.
     */
    @Override
    public boolean onLoaded(Component component) {
        String vaule = ConfigManager.getInstance().getStringConfig("EUI CONFIG MODULE", "Tele Config", "Select Your Tone").trim();
        // The value was trimmed, so a stored value made only of spaces also counts as empty here.
        if ("".equals(vaule)) {
            // Sets NONE and returns true only in this empty case.
            mSelectCountryTone.setValue("NONE");
            return true;
        }
        // A non-blank stored value is left to the normal loading path by returning false.
        return false;
    }

    /**
     * Called after a component value is set; it does nothing extra and always returns false.
     */
    @Override
    public boolean onSetted(Component component) {
        return false;
    }


    /**
     * Saves through the base class and then mirrors the chosen code into a system property, so the
     * selection is also visible outside this configuration store.
     */
    @Override
    public void save() {
        super.save();
        // Guards against save being called before onCreate has bound the spinner.
        if(mSelectCountryTone!=null){
            // Stores the code, such as "US" or "NONE", not the label; the persist. prefix makes
            // Android keep the property across reboots.
            SystemProperties.set("persist.sys.tonelocale", mSelectCountryTone.getStringValue());
        }
    }

    /**
     * Depth-first walk from the given path: directories recurse into their children, and each
     * matching file adds one label and one code to the parallel lists.
     */
    private void search(File file, String filter) {
        // 判断传入的对象是否为一个文件夹对象
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read, which the null check below
            // turns into an empty walk of that branch.
            File[] files = file.listFiles();
            // 遍历文件夹中的所有文件[包括文件夹]
            if (files != null) {
                // Children are visited in the order listFiles returns them, and that order becomes
                // the order of the spinner entries before NONE.
                for (int i = 0; i < files.length; i++) {
                    // 递归调用
                    search(files[i], filter);
                }
            }
        } else {
            // 从路径中获取文件名称
            String fName = file.getName().toUpperCase(Locale.ROOT);
            // 判断后缀名
            if (fName.endsWith(filter) || fName.endsWith(".TXT")) {
                // Takes characters 5 and 6 of the upper-cased name as the code; for "tone_us.txt"
                // the name becomes "TONE_US.TXT" and the code is "US". A matching name shorter
                // than seven characters makes substring throw.
                String code = fName.substring(5, 7);
                // A code with no entry in the map gives a null label, while its code is still
                // added to the value list, so the two lists stay aligned.
                mToneNameList.add(map.get(code));
                // The code added here is what the spinner stores and what save later writes to
                // persist.sys.tonelocale.
                mToneValueList.add(code);
            }
        }
    }
}
