/*
 * Inflates a keypad layout into a container and wires each key to a bound TextView. A key appends
 * its label, the delete key removes one character, and a long press on the delete key clears the
 * field. Subclasses implement onTextChanged, which runs after each key action that changes the
 * text, and also whenever no TextView is bound. The text is trimmed before every edit, and keys
 * change nothing until setInputTextView has been called.
 */
package com.dravivia.posfor.desktop.utils;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivia.posfor.desktop.R;

/**
 * 软键盘
 *
 *  自定义检索条码的键盘
 */
public abstract class SearchKeyBoardViewHandler implements View.OnClickListener, View.OnLongClickListener {

    private LinearLayout rootView;
    private TextView mTextView;

    public SearchKeyBoardViewHandler(ViewGroup container) {
        // With a non-null root, inflate attaches the layout to the container and returns the
        // container, so ll_key_root is looked up in the container's whole tree.
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_search_keyboard_view, container)
                .findViewById(R.id.ll_key_root);
        initKeyboard();
    }

    private void initKeyboard(){
        int rowCounts = rootView.getChildCount();
        for(int i = 0; i< rowCounts; i++){
            View rowKey = rootView.getChildAt(i);
            // Children of the root that are not ViewGroups are skipped, since they cannot hold
            // keys.
            if(!(rowKey instanceof ViewGroup)) continue;

            ViewGroup rowKeys = (ViewGroup) rowKey;
            // A row wrapped in a RelativeLayout keeps its keys one level deeper, inside its first
            // child. Other ViewGroups hold their keys directly.
            if(rowKeys instanceof RelativeLayout){
                rowKeys = (ViewGroup) rowKeys.getChildAt(0);
            }

            int keyCounts = rowKeys.getChildCount();
            if(keyCounts == 0) continue;
            for(int j=0; j < keyCounts; j++){
                View key = rowKeys.getChildAt(j);
                key.setOnClickListener(this);
                // Only the delete key also gets a long-press listener, which clears the field.
                if(key.getId() == R.id.rl_del) key.setOnLongClickListener(this);
            }
        }
    }

    /**
     * 绑定设置输入框架
     * @param textView
     */
    public void setInputTextView(TextView textView){
        this.mTextView = textView;
    }

    /**
     * 键盘点击输入事件
     */
    @Override
    public void onClick(View v) {
        // A key that is a TextView inserts its own label; any other view does something only if it
        // is the delete key.
        if(v instanceof TextView){
            String text = ((TextView) v).getText().toString();
            inputText(text);
        } else {
            if(v.getId() == R.id.rl_del) dealWithDel(false);
        }

    }

    /**
     * 清空
     */
    @Override
    public boolean onLongClick(View v) {
        if(v.getId() == R.id.rl_del){
            dealWithDel(true);
        }
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }

    /**
     * 处理删除事件
     * @param allDel 是否全部删除
     */
    private void dealWithDel(boolean allDel){
        if(mTextView != null) {
            // The text is trimmed before the last character is removed, so "12 " becomes "1".
            String oldText = mTextView.getText().toString().trim();
            // If the field is already empty, the method returns early and onTextChanged is not
            // called.
            if(TextUtils.isEmpty(oldText)) return;

            if(allDel){
                mTextView.setText("");
            } else {
                String newText = oldText.substring(0, oldText.length()-1);
                mTextView.setText(newText);
            }
        }
        onTextChanged();
    }

    /**
     * 处理输入点击事件
     * @param text
     */
    private void inputText(String text){
        if(mTextView != null) {
            // An empty key label returns early without calling onTextChanged.
            if(TextUtils.isEmpty(text)) return;
            String oldText = mTextView.getText().toString().trim();
            // Example: with "12" in the field, the key "3" gives "123".
            String newText = oldText + text;
            mTextView.setText(newText);
        }
        onTextChanged();
    }

    /**
     * 抽象方法，当文本变化时，回调此方法
     */
    protected abstract void onTextChanged();

}
