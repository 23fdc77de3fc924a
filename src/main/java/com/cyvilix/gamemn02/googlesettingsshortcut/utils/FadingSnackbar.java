/*
 * A snackbar view, inflated from its own layout, that fades in on show and fades out to GONE. show
 * sets a string-resource message and an optional action button. Clicking the action runs the
 * listener and then fades the bar out.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.cyvilix.gamemn02.googlesettingsshortcut.R;

public class FadingSnackbar extends FrameLayout {
    public interface ActionListener {
        void onAction();
    }
    
    private TextView messageView;
    private Button actionButton;
    
    public FadingSnackbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fading_snackbar_layout, this, true);
        messageView = view.findViewById(R.id.snackbar_text);
        actionButton = view.findViewById(R.id.snackbar_action);
    }
    
    private void hide() {
        setVisibility(GONE);
    }
    
    private void onActionClicked(ActionListener actionListener, View $) {
        actionListener.onAction();
        fadeOut();
    }
    
    public void fadeOut() {
        // Fades out only when fully shown. A call during the fade-in, while alpha is still below
        // 1, or during a running fade-out does nothing.
        if (getVisibility() != VISIBLE) return;
        if (getAlpha() != 1) return;
    
        ViewPropertyAnimator animator = this.animate();
        animator.alpha(0).withEndAction(this::hide).setDuration(200);
    }
    
    public void show(int message, @StringRes int actionText, ActionListener actionListener) {
        messageView.setText(message);
        // 0 means no action, and the button is hidden. Otherwise actionListener must be non-null,
        // because the click calls it directly.
        if (actionText != 0) {
            actionButton.setVisibility(VISIBLE);
            actionButton.setText(actionText);
            actionButton.setOnClickListener(view -> onActionClicked(actionListener, view));
        } else {
            actionButton.setVisibility(GONE);
        }
    
        // Resetting alpha to 0 restarts the 300 ms fade-in even if the bar was already visible.
        setAlpha(0);
        setVisibility(VISIBLE);
        ViewPropertyAnimator animator = this.animate();
        animator.alpha(1).setDuration(300);
    }
}
