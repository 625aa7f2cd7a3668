/*
 * Builds a vertical settings list in two phases: the add methods append SettingsItem descriptors
 * and return their index, then buildRows turns each descriptor into a label plus control, or a
 * bare header, according to its itemType. setItemId and setItemEnabled store their value on the
 * descriptor and also apply it to an existing view, so they work before or after building. After
 * the first layout, a posted SettingsLayoutTask widens each label's end padding to clear its
 * control. onMeasure stops remeasuring after two passes until measurePasses is reset, and release
 * detaches listeners and drops view references.
 */
package com.evmeRen.misc.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.misc.SettingsDrawableIds;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows are stacked top to bottom. Each non-header row is its own RelativeLayout, with the label
 * filling it and the control pinned to the end edge.
 */
public final class SettingsView extends LinearLayout {
    /**
     * Tri-state cache shared by all instances: -1 means not yet looked up, 1 means
     * android.widget.Switch was found, and 0 means it was not.
     */
    private static int switchSupport = -1;
    private static Constructor settingsNodeConstructor;
    /**
     * Set before the lookup, so a failed class lookup is never retried by later instances, and
     * settingsNodeConstructor then stays null.
     */
    private static boolean lookupDone;
    private static Constructor switchConstructor;
    /**
     * Base for label view ids, taken from the current time in seconds at construction. Labels get
     * idBase, idBase + 1 and so on, in build order.
     */
    private final int idBase;
    /**
     * Once true, the add methods return -1 and buildRows does nothing.
     */
    private boolean built;
    private WeakReference<Object> hostRef;
    /**
     * Last value handed out by nextId. It starts at 0, so the first item gets 1.
     */
    private int idCounter;
    /**
     * Counts onMeasure calls since the last reset. It is package-visible so the spinner touch and
     * key listeners can zero it.
     */
    int measurePasses;
    /**
     * Height of each label and control row, 63dp. itemHeight is the header height, 40 scaled by
     * the DrawableHelper.
     */
    final int rowHeight;
    final int padding;
    /**
     * Touch exploration state seen at buildRows or at the last updateFocusMode switch. It decides
     * whether labels or controls take focus.
     */
    private boolean accessibilityEnabled;
    final int itemHeight;
    /**
     * Changes only the header underline colour, and only when lightTheme is false.
     */
    private boolean highlighted;
    /**
     * Counts labels bound so far. It is added to idBase to give each label a distinct id.
     */
    private int idOffset;
    ArrayList<SettingsItem> rows;
    private boolean lightTheme;
    /**
     * A single delegate instance, shared by every label and linked control in this view.
     */
    private Object accessibilityDelegate;
    /**
     * Makes onSizeChanged post the padding task for the first size change only.
     */
    private boolean sizeApplied;
    private DrawableHelper drawableHelper;

    public SettingsView(Context context, DrawableHelper drawableHelper) {
        super(context);
        this.drawableHelper = drawableHelper;
        rows = new ArrayList();
        itemHeight = drawableHelper.scalePixels(40);
        rowHeight = ScreenMetrics.dpToPixels(63);
        padding = ScreenMetrics.dpToPixels(8);
        // The accessibility delegate is only used from API 14. When the class or its constructor
        // is unavailable, accessibilityDelegate stays null and bindRow skips all delegate and focus
        // wiring.
        if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The class lookup happens once per process, but each instance still creates its own
            // delegate from the cached constructor.
            if (!lookupDone) {
                lookupDone = true;
                try {
                    Class nodeClass = Class.forName("com.evmeRen.misc.settings.SettingsNodeAccessibility");
                    settingsNodeConstructor = nodeClass.getConstructor();
                } catch (Exception ex) {
                }
            }
            if (settingsNodeConstructor != null) {
                try {
                    accessibilityDelegate = settingsNodeConstructor.newInstance();
                } catch (Exception ex) {
                }
            }
        }
        // The container itself is skipped, and its rows are exposed instead.
        AccessibilityCompat.setImportantForAccessibility(this, IMPORTANT_FOR_ACCESSIBILITY_NO);
        idBase = (int) (System.currentTimeMillis() / 1000L);
        setOrientation(VERTICAL);
    }

    /**
     * Returns the new item's position in rows, the index that callers pass to getItemView,
     * setItemId and setItemEnabled. The first item gets 0.
     */
    private int addRow(SettingsItem item) {
        rows.add(item);
        return rows.size() - 1;
    }

    /**
     * Uses android.widget.Switch through reflection when the class exists and caches the outcome
     * in switchSupport. It falls back to a ToggleButton when the class is missing or its
     * construction throws.
     */
    private static CompoundButton createSwitch(Context context) {
        if (switchSupport == -1) {
            try {
                Class cls = Class.forName("android.widget.Switch");
                switchConstructor = cls.getConstructor(Context.class);
                switchSupport = 1;
            } catch (Exception ex) {
                switchSupport = 0;
            }
        }
        if (switchSupport == 1) {
            try {
                return (CompoundButton) switchConstructor.newInstance(context);
            } catch (Exception ex) {
            }
        }
        return new ToggleButton(context);
    }

    /**
     * Adds a new row container to this layout and puts the label and control in it. The label is
     * added first, so the control is drawn above it. Because the label spans the full row width,
     * updateLabelPadding must reserve the control's width.
     */
    private void addPair(TextView label, View control, SettingsItem item) {
        RelativeLayout row = new RelativeLayout(getContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        addView(row);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(ViewCompat.ALIGN_PARENT_END);
        ViewCompat.setMarginEndCompat(layoutParams, padding);
        // A positive controlWidth is a fixed control width in pixels. Otherwise the control wraps its
        // content.
        if (item.controlWidth > 0) {
            layoutParams.width = item.controlWidth;
        }
        control.setLayoutParams(layoutParams);
        row.addView(label);
        row.addView(control);
    }

    /**
     * Sets up the label for every non-header row: it stores both views on the item, assigns the
     * label id, applies the stored id and enabled state, styles the title and summary text, and
     * wires accessibility. linkFocus is the touch exploration state; when it is true and a
     * delegate exists, the label rather than the control takes focus, the same as updateFocusMode
     * does later.
     */
    private void bindRow(TextView label, SettingsItem item, View control,
            boolean linkFocus) {
        boolean isHeader = label instanceof HeaderTextView;
        item.textView = label;
        item.view = control;
        label.setId(idBase + idOffset);
        idOffset++;
        // A negative controlId means no id was requested, and the control keeps its default
        // id.
        if (item.controlId >= 0) {
            control.setId(item.controlId);
        }
        // item.enabled holds the row's enabled state, which may have been set by setItemEnabled
        // before building.
        if (item.enabled != control.isEnabled()) {
            control.setEnabled(item.enabled);
            label.setEnabled(item.enabled);
        }
        // Applied after the enabled sync, so header labels end up disabled whatever item.enabled
        // says.
        if (isHeader) {
            label.setEnabled(false);
        }
        label.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        label.setTextColor(lightTheme ? Color.DKGRAY : 0xFFaaaaaa);
        label.setEllipsize(null);
        // The size is already converted to pixels.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.dpToPixels(19));
        label.setGravity(Gravity.CENTER_VERTICAL);
        ViewCompat.setTextAlignmentStart(label);
        DrawableHelper.setViewBackgroundWithPadding(label,
                drawableHelper.getDrawable(lightTheme ? SettingsDrawableIds.set_line_light
                        : SettingsDrawableIds.set_line_dark), 0);
        label.setClickable(true);
        ViewCompat.setPaddingStartEnd(label, padding, 0, 0, 0);
        if (item.summary != null) {
            label.setText(item.title + "\n" + item.summary,
                    TextView.BufferType.SPANNABLE);
            Spannable text = (Spannable) label.getText();
            int titleLen = item.title.length();
            // The summary follows the newline. For example, title "Sound" and summary "On" give
            // the span 6..8, so index 5 (the newline) is not styled.
            int subtitleStart = titleLen + 1;
            int subtitleEnd = item.summary.length() + titleLen + 1;
            text.setSpan(
                    new AbsoluteSizeSpan(ScreenMetrics.dpToPixels(15)),
                    subtitleStart, subtitleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(Color.GRAY), subtitleStart,
                    subtitleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Four lines leave room for a wrapped title and summary. Single-line rows scroll
            // horizontally instead of wrapping.
            label.setLines(4);
        } else {
            label.setHorizontallyScrolling(true);
            label.setText(item.title);
            label.setLines(1);
        }
        // The control is announced with the label's full text, including any summary.
        AccessibilityCompat.setContentDescription(control, label.getText());
        if (accessibilityDelegate != null) {
            label.setTag(item);
            AccessibilityCompat.setAccessibilityDelegate(label, accessibilityDelegate);
            // Rows with HeaderTextView labels, the seek-bar and text-field rows, keep focus on the
            // control even under touch exploration.
            if (linkFocus && !isHeader) {
                AccessibilityCompat.setAccessibilityDelegate(control,
                        accessibilityDelegate);
                control.setClickable(false);
                control.setFocusable(false);
                label.setFocusable(true);
            }
        }
    }

    /**
     * Shared by switch and check-box rows. The checked state is set before the listener is
     * attached, so the listener is not called for the initial value.
     */
    private void bindCheckable(SettingsItem item, CompoundButton control,
            boolean linkFocus) {
        control.setChecked(item.checkedByDefault);
        if (item.checkedListener != null) {
            control.setOnCheckedChangeListener(item.checkedListener);
        }
        ForwardingTextView labelView =
                new ForwardingTextView(getContext(), item);
        bindRow(labelView, item, control, linkFocus);
        addPair(labelView, control, item);
    }

    /**
     * Replaces the label text with the title and, on a second line after a leading space, the
     * value, and styles only the value. For example, title "Volume" (6 chars) and value "42" give
     * "Volume\n 42", with spans 8..10 that skip the newline and the space. item.textView must
     * already be set, so this only works after the row is bound.
     */
    static void updateValueText(SettingsItem item, String valueText) {
        item.textView.setText(item.title + "\n " + valueText,
                TextView.BufferType.SPANNABLE);
        Spannable text = (Spannable) item.textView.getText();
        int titleLen = item.title.length();
        int start = titleLen + 2;
        int end = valueText.length() + titleLen + 2;
        text.setSpan(new AbsoluteSizeSpan(ScreenMetrics.dpToPixels(15)), start,
                end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.textView.setLines(4);
    }

    /**
     * Control widths are 0 before layout, and such rows are skipped. For example, a 120px control
     * with 16px padding gives the label a 152px end padding. An invalidate is posted for each
     * label that changes.
     */
    static void updateLabelPadding(SettingsView owner) {
        if (owner.rows != null) {
            for (SettingsItem item : owner.rows) {
                if (item.view != null) {
                    int width = item.view.getWidth();
                    if (width > 0) {
                        // In either layout direction, the label's end padding reserves the
                        // control's width plus two paddings so the text does not run under the
                        // control at the end edge.
                        ViewCompat.setPaddingStartEnd(item.textView,
                                owner.padding, 0,
                                width + owner.padding * 2, 0);
                        owner.post(new SettingsInvalidateTask(owner, item));
                    }
                }
            }
        }
    }

    private int nextId() {
        idCounter++;
        return idCounter;
    }

    /**
     * Like the other add methods, returns -1 once buildRows has run, and otherwise the row index
     * from addRow.
     */
    public final int addTextItem(String title) {
        if (built) {
            return -1;
        }
        return addRow(new SettingsItem(nextId(), title));
    }

    public final int addIconItem(String title, String subtitle, Drawable icon,
            View.OnClickListener clickListener) {
        if (built) {
            return -1;
        }
        return addRow(
                new SettingsItem(nextId(), title, subtitle, icon, clickListener));
    }

    /**
     * The row gets a check box instead of a switch when forceCheckBox is set. Otherwise it gets
     * one only below API 21 under one of the listed languages, and for Portuguese only when the country is
     * Portugal.
     */
    public final int addSwitchItem(String title, String subtitle,
            CompoundButton.OnCheckedChangeListener checkedListener,
            boolean forceCheckBox, boolean initialChecked) {
        boolean useCheckBox = false;
        if (built) {
            return -1;
        }
        if (!forceCheckBox) {
            if (AndroidUtils.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
                Locale locale = Locale.getDefault();
                String lang = locale.getLanguage();
                String country = locale.getCountry();
                // The locale is read when the item is added, not when the rows are built.
                if (lang.equals("ms") || lang.equals("et") || lang.equals("sl")
                        || lang.equals("fi") || lang.equals("tr")
                        || lang.equals("el") || lang.equals("fa")
                        || (lang.equals("pt") && country.equals("PT"))
                        || lang.equals("lv")) {
                    useCheckBox = true;
                }
            }
        } else {
            useCheckBox = true;
        }
        return addRow(new SettingsItem(nextId(), title, subtitle,
                checkedListener, useCheckBox, initialChecked));
    }

    public final int addSpinnerItem(String title, String subtitle,
            SpinnerAdapter adapter, AdapterView.OnItemSelectedListener selectedListener,
            int selectedPosition, int width) {
        if (built) {
            return -1;
        }
        return addRow(new SettingsItem(nextId(), title, subtitle, adapter,
                selectedListener, selectedPosition, width));
    }

    public final int addButtonItem(String title, String buttonText,
            String subtitle, View.OnClickListener clickListener) {
        if (built) {
            return -1;
        }
        return addRow(new SettingsItem(nextId(), title, buttonText, subtitle,
                clickListener));
    }

    /**
     * Returns null before buildRows. Afterwards it returns the control, or the label for rows
     * without a control, such as headers.
     */
    public final View getItemView(int index) {
        if (!built) {
            return null;
        }
        SettingsItem item = rows.get(index);
        if (item.view != null) {
            return item.view;
        }
        return item.textView;
    }

    /**
     * Affects only headers built after the call, since buildRows reads the flag while drawing
     * underlines.
     */
    public final void highlight() {
        highlighted = true;
    }

    /**
     * The id is kept in controlId as well, so a call made before buildRows is applied when the
     * row is bound.
     */
    public final void setItemId(int index, int id) {
        // Only the control gets this id; the label id is left unchanged.
        SettingsItem item = rows.get(index);
        if (item != null) {
            if (item.view != null) {
                item.view.setId(id);
            }
            item.controlId = id;
        }
    }

    /**
     * The state is kept in enabled as well, so a call made before buildRows is applied by bindRow.
     * Header labels are never enabled here.
     */
    public final void setItemEnabled(int index, boolean enabled) {
        SettingsItem item = rows.get(index);
        if (item != null) {
            // Rows without a control, such as headers, only record the flag here.
            if (item.view != null) {
                item.view.setEnabled(enabled);
                if (!(item.textView instanceof HeaderTextView)) {
                    item.textView.setEnabled(enabled);
                }
            }
            item.enabled = enabled;
        }
    }

    /**
     * Always resets measurePasses. Then, if touch exploration was turned on or off since the last
     * check, it moves focus between each row's label and control. Rows without a control and rows
     * with HeaderTextView labels are left as they are. Before buildRows, only the reset happens.
     */
    public final void updateFocusMode() {
        measurePasses = 0;
        if (built && accessibilityEnabled != AccessibilityCompat
                .isTouchExplorationEnabled(getContext())) {
            accessibilityEnabled = !accessibilityEnabled;
            for (SettingsItem item : rows) {
                if (item.view != null
                        && !(item.textView instanceof HeaderTextView)) {
                    if (accessibilityEnabled) {
                        item.view.setClickable(false);
                        item.view.setFocusable(false);
                        item.textView.setFocusable(true);
                    } else {
                        item.view.setClickable(true);
                        item.view.setFocusable(true);
                        item.textView.setFocusable(false);
                    }
                }
            }
        }
    }

    /**
     * Lets the next two measure passes run in full again; see onMeasure.
     */
    public final void resetMeasurePasses() {
        measurePasses = 0;
    }

    /**
     * Runs once and creates the views for every queued item in order, choosing the widget by
     * itemType. The touch exploration state is read once here and passed to bindRow as linkFocus.
     */
    public final void buildRows() {
        if (!built) {
            built = true;
            accessibilityEnabled = AccessibilityCompat
                    .isTouchExplorationEnabled(getContext());
            for (SettingsItem item : rows) {
                switch (item.itemType) {
                case 1:
                    // Type 1 is a header: a bold label with no control. item.view stays null,
                    // which the other methods use to skip it.
                    TextView header =
                            new ForwardingTextView(getContext(), null);
                    header.setLayoutParams(
                            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
                    item.textView = header;
                    header.setTextColor(lightTheme ? Color.DKGRAY : 0xFFbbbbbb);
                    header.setTypeface(null, Typeface.BOLD);
                    drawableHelper.setScaledTextSize(header, 21);
                    header.setGravity(Gravity.CENTER_VERTICAL);
                    header.setEllipsize(null);
                    header.setHorizontallyScrolling(true);
                    header.setText(item.title);
                    ViewCompat.setTextAlignmentStart(header);
                    // Only the item whose itemId is 1, the first value nextId returns, is hidden
                    // from accessibility. Other headers are made clickable without that call, and
                    // that first header also becomes clickable if the call returns false.
                    if (item.itemId != 1 || !AccessibilityCompat
                            .setImportantForAccessibility(header, IMPORTANT_FOR_ACCESSIBILITY_NO)) {
                        header.setClickable(true);
                    }
                    ShapeDrawable shape = new ShapeDrawable(new RectShape());
                    // The top inset leaves only the bottom 2dp of the header painted, which draws
                    // an underline. For example, an 80px header where 2dp is 4px gets a 76px inset
                    // and a 4px line.
                    InsetDrawable underline =
                            new InsetDrawable(shape, 0,
                                    itemHeight - ScreenMetrics.dpToPixels(2), 0, 0);
                    // highlighted only brightens the dark-theme line; the light theme always uses
                    // the same grey.
                    shape.getPaint()
                            .setColor(lightTheme ? 0xffC5C5C5
                                    : highlighted ? 0xff656565 : 0xff252525);
                    DrawableHelper.setViewBackgroundWithPadding(header, underline, 0);
                    addView(header);
                    break;
                case 2:
                    CompoundButton switchButton =
                            createSwitch(getContext());
                    bindCheckable(item, switchButton, accessibilityEnabled);
                    break;
                case 3:
                    CheckBox checkBox = new CheckBox(getContext());
                    bindCheckable(item, checkBox, accessibilityEnabled);
                    break;
                case 4:
                    ImageButton imageButton =
                            new ImageButton(getContext());
                    if (item.clickListener != null) {
                        imageButton.setOnClickListener(item.clickListener);
                    }
                    imageButton.setImageDrawable(item.icon);
                    // Padding depends on the API level. The sides get 35dp from API 11 and 14dp
                    // below that. The vertical padding is 8dp only on API 11 to 13, and otherwise
                    // stays the button's own bottom padding.
                    int sdkVersion = AndroidUtils.getSdkVersion();
                    int hPad = ScreenMetrics.dpToPixels(sdkVersion >= Build.VERSION_CODES.HONEYCOMB ? 35 : 14);
                    int vPad = (sdkVersion < Build.VERSION_CODES.HONEYCOMB || sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            ? imageButton.getPaddingBottom()
                            : ScreenMetrics.dpToPixels(8);
                    imageButton.setPadding(hPad, vPad, hPad, vPad);
                    ForwardingTextView iconLabel = new ForwardingTextView(getContext(), item);
                    bindRow(iconLabel, item, imageButton, accessibilityEnabled);
                    addPair(iconLabel, imageButton, item);
                    break;
                case 5:
                    Button button = new Button(getContext());
                    if (item.clickListener != null) {
                        button.setOnClickListener(item.clickListener);
                    }
                    button.setText(item.controlText);
                    ForwardingTextView buttonLabel = new ForwardingTextView(getContext(), item);
                    bindRow(buttonLabel, item, button, accessibilityEnabled);
                    addPair(buttonLabel, button, item);
                    break;
                case 6:
                    Spinner spinner = new Spinner(getContext());
                    if (item.adapter != null) {
                        spinner.setAdapter(item.adapter);
                        // initialValue holds the initially selected position.
                        spinner.setSelection(item.initialValue);
                    }
                    if (item.itemSelectedListener != null) {
                        spinner.setOnItemSelectedListener(item.itemSelectedListener);
                        // These listeners are attached only together with a selection listener.
                        // They reset measurePasses, so the view remeasures after the user touches
                        // or presses the spinner.
                        spinner.setOnTouchListener(
                                new SettingsTouchListener(this));
                        spinner.setOnKeyListener(
                                new SettingsKeyListener(this));
                    }
                    // The label carries the accessible text, so the spinner itself is hidden from
                    // accessibility.
                    AccessibilityCompat.setImportantForAccessibility(spinner, IMPORTANT_FOR_ACCESSIBILITY_NO);
                    ForwardingTextView spinnerLabel = new ForwardingTextView(getContext(), item);
                    bindRow(spinnerLabel, item, spinner, accessibilityEnabled);
                    addPair(spinnerLabel, spinner, item);
                    break;
                case 7:
                    SeekBar seekBar = new SeekBar(getContext());
                    // For seek bars, progress holds the maximum, applied only when positive, and
                    // initialValue holds the starting value.
                    if (item.progress > 0) {
                        seekBar.setMax(item.progress);
                    }
                    seekBar.setProgress(item.initialValue);
                    // Adds 10dp side padding only on Samsung devices at API 10 or lower.
                    if (AndroidUtils.getSdkVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1 && AndroidUtils.getManufacturer()
                            .equalsIgnoreCase("samsung")) {
                        int seekInset =
                                ScreenMetrics.dpToPixels(10);
                        seekBar.setPadding(seekInset, seekBar.getPaddingTop(),
                                seekInset, seekBar.getPaddingBottom());
                    }
                    // On a seek-bar row, checkedByDefault means the label shows the current value.
                    // The wrapping SettingsSeekListener is then used instead of seekListener
                    // directly.
                    if (item.checkedByDefault) {
                        seekBar.setOnSeekBarChangeListener(
                                new SettingsSeekListener(this, item));
                    } else if (item.seekListener != null) {
                        seekBar.setOnSeekBarChangeListener(item.seekListener);
                    }
                    HeaderTextView seekLabel = new HeaderTextView(getContext());
                    bindRow(seekLabel, item, seekBar, accessibilityEnabled);
                    addPair(seekLabel, seekBar, item);
                    // Must follow bindRow, which sets the label to the plain title; this call
                    // overwrites it with the title plus the value.
                    if (item.checkedByDefault) {
                        updateValueText(item, "" + item.initialValue);
                    }
                    break;
                case 8:
                    EditText editText = new EditText(getContext());
                    editText.setText(item.controlText);
                    if (item.textWatcher != null) {
                        editText.addTextChangedListener(item.textWatcher);
                    }
                    editText.setSingleLine();
                    // For text rows, initialValue holds the IME options and progress holds the input
                    // type.
                    editText.setImeOptions(item.initialValue);
                    editText.setInputType(item.progress);
                    HeaderTextView textLabel = new HeaderTextView(getContext());
                    bindRow(textLabel, item, editText, accessibilityEnabled);
                    addPair(textLabel, editText, item);
                    break;
                }
            }
        }
    }

    /**
     * Acts only after buildRows. It detaches listeners and drops view references, skipping rows
     * without a control, such as headers. Afterwards rows and drawableHelper are null.
     */
    public final void release() {
        if (built && rows != null) {
            for (SettingsItem item : rows) {
                if (item.view != null) {
                    item.textView.setOnClickListener(null);
                    switch (item.itemType) {
                    case 4:
                    case 5:
                        if (item.clickListener != null) {
                            item.view.setOnClickListener(null);
                        }
                        break;
                    case 6:
                        if (item.itemSelectedListener != null) {
                            Spinner spinner = (Spinner) item.view;
                            spinner.setOnItemSelectedListener(null);
                            spinner.setAdapter(null);
                        }
                        break;
                    case 7:
                        ((SeekBar) item.view).setOnSeekBarChangeListener(null);
                        break;
                    case 8:
                        ((EditText) item.view)
                                .removeTextChangedListener(item.textWatcher);
                        break;
                    // Reached by types 2 and 3, whose controls are CompoundButtons. Headers never
                    // get here, because their view is null.
                    default:
                        if (item.checkedListener != null) {
                            ((CompoundButton) item.view)
                                    .setOnCheckedChangeListener(null);
                        }
                        break;
                    }
                    item.view = null;
                    item.textView.setTag(null);
                    item.textView = null;
                }
            }
            rows = null;
            drawableHelper = null;
        }
    }

    /**
     * From the third call after a reset, children are not measured and the last measured size is
     * reported again. For example, calls 1 and 2 measure normally, and call 3 onward reuses the
     * size. updateFocusMode, resetMeasurePasses and the spinner listeners reset the count.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measurePasses++;
        if (measurePasses > 2) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The first size change posts SettingsLayoutTask, which runs after this layout pass, when
     * control widths are known. Later size changes do not recompute label padding.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!sizeApplied) {
            sizeApplied = true;
            post(new SettingsLayoutTask(this));
        }
        if (hostRef != null) {
            hostRef.get();
        }
    }
}
