package com.welvidor.natives.zcommon.msg;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.chatroom.ChatEmojiHelper;
import com.welvidor.natives.zcommon.chatroom.viewflow.ViewFlow;

/**
 * A tap on an emotion: its text code goes into the input box at the cursor. The emotion's index
 * is the page shown times the emotions per page plus the tapped cell.
 */
public class EmotionItemClickListener implements AdapterView.OnItemClickListener {

    private final IvpMsgTalkActivity activity;

    public EmotionItemClickListener(IvpMsgTalkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewFlow emotionViewFlow = (ViewFlow) activity.findViewById(R.id.vf_emotion);
        EditText inputEditText = (EditText) activity.findViewById(R.id.et_input);
        // Example: with 20 emotions per page, cell 5 on page 2 gives index 2 * 20 + 5 = 45. The
        // result must stay inside emojiPlaceholders.
        int index = emotionViewFlow.getSelectedItemPosition() * activity.emotionNumberPerPage + position;
        Editable edit = inputEditText.getText();
        // Inserts at the cursor. getSelectionStart is -1 when the box holds no selection, and
        // insert would then throw.
        edit.insert(inputEditText.getSelectionStart(), ChatEmojiHelper.emojiPlaceholders[index]);
    }
}
