/*
 * Shows a voice message as a chat bubble and plays it when tapped. A tap plays the local file at
 * the message path. If that file is missing, the audio is first downloaded into the voice folder
 * and played once the download reports success. messageBodyView must run before any playback,
 * because it chooses the icon view that playVoice, showAnimation and stopPlayVoice all redraw.
 * Each cell keeps one MediaPlayer, and starting a new playback stops one that is still playing.
 */
package cloud.melvono.chat.widget.chatcell;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.melvono.action.chat.ChatEntity;
import cloud.melvono.action.chat.MessageEntity;
import cloud.melvono.action.thread.DownloadThread;
import cloud.melvono.chat.R;
import cloud.melvono.chat.page.ChatPage;
import cloud.melvono.util.SystemUtil;

import java.io.File;

/**
 * voice-message chat cell
 */
public class VoiceChatCell extends BaseChatCell {
    private ImageView voiceIconView;
    private TextView labVoiceLength;

    private ImageView readStatusView;
    /**
     * Set by showAnimation and stopped by stopPlayVoice; it stays null until the first playback
     * starts.
     */
    private AnimationDrawable voiceAnimation = null;
    MediaPlayer mediaPlayer = null;

    View.OnClickListener onVoiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String filePath = message.getPath();
            if (filePath != null && new File(filePath).exists()) {
                playVoice();
            } else {
                // Takes the text after the last "=" of the URL and adds ".amr", so "file?id=abc"
                // gives "abc.amr". With no "=", lastIndexOf gives -1, the whole URL is kept, and
                // getName keeps only what follows its last "/".
                String fileName = new File(message.getUrl().substring(message.getUrl().lastIndexOf("=") + 1) + ".amr").getName();
                File file = new File(SystemUtil.BaseDir() + "/voice/" + fileName);

                downloadFile(file, new DownloadThread.OnDownloadProgress() {
                    @Override
                    public void onProgress(MessageEntity.State state, int progress) {
                        // Only the SUCCESS state starts playback; other states and progress
                        // updates are ignored.
                        if (state == MessageEntity.State.SUCCESS) {
                            playVoice();
                        }
                    }
                });
            }
        }
        };

    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String[] item = {"重发", "转发", "删除"};
            alertView(item);

            // Returning true consumes the long press, so the click listener does not also start
            // playback.
            return true;
        }
    };

    public VoiceChatCell(ChatPage context, ChatEntity chat, BaseAdapter adapter) {
        super(context, chat, adapter);

        setOnClickListener(onVoiceClick);
        setOnLongClickListener(onLongClickListener);
    }

    @Override
    protected View messageBodyView() {
        View body = View.inflate(chatPage, R.layout.chat_cell_body_voice, null);

        labVoiceLength = (TextView) body.findViewById(R.id.chat_voice_length);
        // The duration gets two apostrophes as a suffix, so a length of 5 reads 5''.
        labVoiceLength.setText(message.getLength() + "''");

        if (message.getDirect() == MessageEntity.Direct.SEND) {
            voiceIconView = (ImageView) body.findViewById(R.id.chat_voice_send_icon);
        } else {
            voiceIconView = (ImageView) body.findViewById(R.id.chat_voice_recv_icon);
        }
        voiceIconView.setVisibility(View.VISIBLE);

        return body;
    }

    /**
     * play voice
     */
    public void playVoice() {
        // A player is stopped first only while it is still playing; stopPlayVoice also resets the
        // icon and refreshes the page.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stopPlayVoice(); // stop animation
        }

        mediaPlayer = new MediaPlayer();
        AudioManager audioManager = (AudioManager) chatPage.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        // The stream type has to be set before prepare, so it comes ahead of setDataSource and
        // prepare.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            mediaPlayer.setDataSource(message.getPath());
            // prepare blocks until the file is ready, so a bad path throws here and reaches the
            // catch before any animation starts.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released and set to null before stopPlayVoice runs, so that
                    // call skips stopping and releasing it a second time.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlayVoice(); // stop animation
                }
            });
            mediaPlayer.start();

            showAnimation();
        } catch (Exception e) {
            System.out.println();
        }
    }

    /**
     * stop play voice
     */
    public void stopPlayVoice() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }

        // Puts back the still icon for the message direction, replacing the animated drawable that
        // showAnimation set.
        if (message.getDirect() == MessageEntity.Direct.RECEIVE) {
            voiceIconView.setImageResource(R.drawable.ease_chatfrom_voice_playing);
        } else {
            voiceIconView.setImageResource(R.drawable.ease_chatto_voice_playing);
        }
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        chatPage.refresh();
    }

    // show the voice playing animation
    private void showAnimation() {
        // pick the animated icon for the message direction, then start it
        if (message.getDirect() == MessageEntity.Direct.RECEIVE) {
            voiceIconView.setImageResource(R.drawable.voice_from_icon);
        } else {
            voiceIconView.setImageResource(R.drawable.voice_to_icon);
        }
        // The drawable resources must be AnimationDrawable instances, or this cast fails.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }


}
