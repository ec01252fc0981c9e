/*
 * Message handler for the playback form that routes each what code to one form action: reloading
 * views, restarting playback, scrolling back, starting text selection on a long press, and
 * reporting request results and errors. The error cases close progress dialogs first and then map
 * the request type and error code to a dialog id; codes with no entry show nothing further.
 */
package com.lanrerex.app.vnotes;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

/**
 * {@link CM_VnotePlaybackForm} playback form event and message handler.
 * 
 */
final class PlaybackMessageHandler extends Handler {
  final CM_VnotePlaybackForm form;

  PlaybackMessageHandler(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void handleMessage(final Message msg) {
    switch (msg.what) {
      case CM_VnotePlaybackForm.MSG_RESETLOCALVIEWS: {
        // The reload is skipped while the scroll view is still scrolling or when no update is
        // scheduled, and the message is not posted again here.
        if (!this.form.scrollView.isScrolling()) {
          // Tell the ScrollViews to be at the top
          if (this.form.scheduleUpdate) {
            CM_VnotePlaybackForm.reloadPlaybackIds(this.form, this.form.playbackReady);
          }
        }
        break;
      }

      case CM_VnotePlaybackForm.MSG_PLAYBACK_RESET: {
        this.form.startPlayback();
        break;
      }

      case CM_VnotePlaybackForm.MSG_SCROLL_START: {
        // arg1 > 0 becomes the boolean passed to onScrollBackRequested.
        CM_VnotePlaybackForm.onScrollBackRequested(this.form, msg.arg1 > 0);
        break;
      }

      case CM_VnotePlaybackForm.MSG_LONGPRESS: {
        // Start text selection on the current transcript
        if (this.form.dirId != 6 && this.form.dirId != 1) {
          final VnotePlaybackLayout view =
              CM_VnotePlaybackForm.findPlaybackViewFor(this.form, PlaybackViewPosition.PLAYBACKVIEW_CURRENT);
          if (view == null || view.transcriptedText == null)
            break;
          // Only on API 14 and up; older devices get no selection mode.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Only one selection mode at a time: onDestroyActionMode sets actionMode back to null.
            if (this.form.actionMode == null) {
              this.form.actionMode =
                  this.form.startActionMode(new PlaybackContextMenuCallback(this));

              final ClipboardManager clipboard = (ClipboardManager) this.form.getSystemService(Context.CLIPBOARD_SERVICE);
              // The clipboard listener added here is removed in onDestroyActionMode, and touchMode
              // 4 keeps link clicks from opening their dialog until that callback sets it back to
              // 0.
              clipboard.addPrimaryClipChangedListener(this.form.clipListener);

              this.form.touchMode = 4;
            }
          }
        }
        break;
      }

      case CM_VnotePlaybackForm.MSG_REFRESH_TWEET: {
        // The toast takes its value from arg2.
        VnoteManager.showMessageSentToast(msg.arg2);
        break;
      }

      case CM_VnotePlaybackForm.MSG_TWITTER_ERROR: {
        // arg1 carries the request type and arg2 the error code; for example type 103 with error
        // 420 shows dialog 133, and type 102 with error 408 or 500 shows dialog 121.
        final int requestType = msg.arg1;
        final int error = msg.arg2;
        // Progress dialogs close even when the code has no mapped dialog, so an unlisted error
        // just ends the wait with nothing shown.
        this.form.dismissProgressDialogs();
        switch (requestType) {
          case 102: {
            switch (error) {
              case -1:
                this.form.showDialog(118);
                break;
              case 341:
                this.form.showDialog(132);
                break;
              case 401:
                this.form.showDialog(123);
                break;
              case 408:
              case 500:
                this.form.showDialog(121);
                break;
              case 506:
                this.form.showDialog(122);
                break;
              default:
                break;
            }
            break;
          }
          case 103: {
            switch (error) {
              case 401:
                this.form.showDialog(124);
                break;
              case 403:
                this.form.showDialog(119);
                break;
              case 408:
              case 500:
                this.form.showDialog(120);
                break;
              case 420:
                this.form.showDialog(133);
                break;
              case 1000:
                this.form.showDialog(118);
                break;
              default:
                break;
            }
            break;
          }
          default:
            break;
        }
        break;
      }

      case CM_VnotePlaybackForm.MSG_TIMEOUT_TWIITER: {
        // arg1 == 2 picks dialog 121; any other value picks 120.
        final int networkError = msg.arg1 == 2 ? 121 : 120;
        this.form.dismissProgressDialogs();
        this.form.showDialog(networkError);
        break;
      }

      case CM_VnotePlaybackForm.MSG_REFRESH_FB_UPDATE: {
        // The same action as the RefreshClickListener button.
        this.form.performDelete();
        break;
      }

      default:
        break;
    }
  }
}
