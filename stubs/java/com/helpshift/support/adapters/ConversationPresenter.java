// Stand-in for the Helpshift SDK (not served): the conversation screen's presenter, which ConversationView
// and its adapter hand the user's actions to. It records each call, by name and arguments ("name a b"),
// in the order they came.
package com.helpshift.support.adapters;

import android.text.TextUtils;
import android.view.ContextMenu;

import com.helpshift.conversation.activeconversation.message.AdminActionCardMessageDM;
import com.helpshift.conversation.activeconversation.message.AdminAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.AdminImageAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.MessageDM;
import com.helpshift.conversation.activeconversation.message.UserAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.input.OptionInput;
import com.helpshift.conversation.activeconversation.message.q;
import com.helpshift.conversation.activeconversation.message.r;
import com.helpshift.conversation.activeconversation.message.t;
import com.helpshift.conversation.activeconversation.message.u;
import com.helpshift.support.conversations.messages.n;
import com.helpshift.ui.picker.OptionUIModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * In this stub every method only appends one entry to calls: its name and arguments joined by
 * single spaces through TextUtils.join, with a null argument written as "null". For example,
 * onOptionSelected(null, false) adds "onOptionSelected null false". No call here acts on the
 * conversation, unlike the SDK's presenter, which carries out the user's actions.
 */
public class ConversationPresenter implements n {
    public final List<String> calls = new ArrayList<>();

    private void record(Object... parts) {
        calls.add(TextUtils.join(" ", parts));
    }

    public void updateAccessibilityMode(int mode) {
        record("updateAccessibilityMode", mode);
    }

    public void resetAccessibilityMode() {
        record("resetAccessibilityMode");
    }

    public void onSearchQueryChanged(String query) {
        record("onSearchQueryChanged", query);
    }

    public void onOptionSelected(OptionUIModel option, boolean isSkipped) {
        record("onOptionSelected", option == null ? null : option.title, isSkipped);
    }

    public void onSkipClick() {
        record("onSkipClick");
    }

    public void handleAction() {
        record("handleAction");
    }

    public void updateServerRequestStates(Map<String, Boolean> serverRequestMap) {
        record("updateServerRequestStates", serverRequestMap);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        record("onTextChanged", s, start, before, count);
    }

    public void onSendButtonClick() {
        record("onSendButtonClick");
    }

    public void onAddAttachmentButtonClick() {
        record("onAddAttachmentButtonClick");
    }

    public void onAttachmentOptionSelected(int option) {
        record("onAttachmentOptionSelected", option);
    }

    @Override
    public void Z(MessageDM messageDM) {
        record("Z", messageDM.body);
    }

    @Override
    public void b() {
        record("b");
    }

    @Override
    public void c() {
        record("c");
    }

    @Override
    public void d(String message, MessageDM messageDM) {
        record("d", message, messageDM);
    }

    @Override
    public void f(q messageDM, OptionInput.a option, boolean isSelected) {
        record("f", messageDM, option, isSelected);
    }

    @Override
    public void g(int position, String redactionType) {
        record("g", position, redactionType);
    }

    @Override
    public void h(MessageDM messageDM) {
        record("h", messageDM);
    }

    @Override
    public void k(AdminImageAttachmentMessageDM messageDM) {
        record("k", messageDM);
    }

    @Override
    public void l(u message) {
        record("l", message);
    }

    @Override
    public void m(r message) {
        record("m", message);
    }

    @Override
    public void p(com.helpshift.conversation.activeconversation.message.k messageDM, String type, String redactedBody) {
        record("p", messageDM, type, redactedBody);
    }

    @Override
    public void q(UserAttachmentMessageDM messageDM) {
        record("q", messageDM);
    }

    @Override
    public void s(AdminAttachmentMessageDM messageDM) {
        record("s", messageDM);
    }

    @Override
    public void t(t messageDM) {
        record("t", messageDM);
    }

    @Override
    public void u(ContextMenu menu, String body) {
        record("u", menu, body);
    }

    @Override
    public void v() {
        record("v");
    }

    @Override
    public void x() {
        record("x");
    }

    @Override
    public void y() {
        record("y");
    }

    @Override
    public void z(AdminActionCardMessageDM messageDM) {
        record("z", messageDM);
    }
}
