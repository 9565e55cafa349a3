package com.belraria.videodownloader.view;

/**
 * Type of PopupMenuMore.mDialogRepost, which nothing assigns: the repost row shares to Instagram
 * and shows DialogCopiedTip instead.
 */
public class DialogRepost {
}
