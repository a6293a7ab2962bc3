/*
 * A Preference that holds one string, persisted through the standard Preference storage, and shows
 * it as its summary in a layout with its own title and summary views. setText is the write path
 * here. It stores and persists the value, tells dependents when the value switches between empty
 * and non-empty, and triggers a rebind. An empty or null text disables dependents. Instance state
 * goes into a PathSavedState only when the preference is not persistent.
 */
package com.cyvirex.piccompress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.listeners.PathSavedState;

/**
 * A {@link Preference} that displays a text and stores text value
 */
public class TextViewPreference extends Preference {
    public String text;

    /**
     * Shows the text, or the not_set string when it is null or empty; it casts, so it only fits a
     * TextViewPreference.
     */
    public static final class SimpleSummaryProvider implements Preference.SummaryProvider {
        @Override
        public final CharSequence provideSummary(Preference preference) {
            TextViewPreference pref = (TextViewPreference) preference;
            return TextUtils.isEmpty(pref.text) ? pref.getContext().getString(R.string.not_set) : pref.text;
        }

        private SimpleSummaryProvider() {}
    }

    public TextViewPreference(Context context) {
        this(context, null);
    }

    @SuppressLint("RestrictedApi")
    public TextViewPreference(Context context, AttributeSet attrs) {
        // Uses the app theme's editTextPreferenceStyle when it is defined, falling back to the
        // platform attribute.
        this(context, attrs, TypedArrayUtils.getAttr(context, R.attr.editTextPreferenceStyle,
                android.R.attr.editTextPreferenceStyle));
    }

    public TextViewPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @SuppressLint("RestrictedApi")
    public TextViewPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewPreference, defStyleAttr, defStyleRes);
        a.recycle();
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // getPersistedString returns the stored value, or the XML default when nothing is stored;
        // going through setText persists it and notifies.
        setText(getPersistedString((String) defaultValue));
    }

    public final void setText(String text) {
        // Blocking is compared before and after the change, so dependents hear only of a switch;
        // e.g. going from null to a path flips true to false and sends
        // notifyDependencyChange(false).
        final boolean wasBlocking = shouldDisableDependents();
        this.text = text;
        persistString(text);
        final boolean isBlocking = shouldDisableDependents();
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking);
        }
        // Runs on every set, so the summary is rebound even when blocking did not change.
        notifyChanged();
    }


    @Override
    public final boolean shouldDisableDependents() {
        return TextUtils.isEmpty(text) || super.shouldDisableDependents();
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Both views are looked up by custom layout ids and are skipped when the layout lacks
        // them.
        TextView titleView = (TextView) holder.findViewById(R.id.text_preference_title);
        if (titleView != null) {
            titleView.setText(getTitle());
        }
        TextView summaryView = (TextView) holder.findViewById(R.id.text_preference_summary);
        if (summaryView != null) {
            final CharSequence summary = getSummary();
            summaryView.setText(summary);
        }
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final PathSavedState myState = new PathSavedState(superState);
        myState.path = text;
        return myState;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // The exact class is compared, so a PathSavedState subclass also goes to the superclass.
        if (state == null || !state.getClass().equals(PathSavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        PathSavedState myState = (PathSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setText(myState.path);
    }
}
