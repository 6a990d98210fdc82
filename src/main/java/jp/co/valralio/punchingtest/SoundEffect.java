/*
 * Generates a short sine tone in memory and plays it through a static-mode AudioTrack.
 * Construction fills prSoundData with sec × prSampleRate samples at frequency hz, creates the
 * track and writes the samples once. play() starts the track, stop() halts it and rewinds the
 * buffer, and release() frees it, after which the track can no longer be used.
 */
package jp.co.valralio.punchingtest;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class SoundEffect {

    /**
     * サンプリングレート(1秒あたりのデータ点数)を定義する。
     * 一般にサンプリングレートが高いほど高い周波数を表現できます。
     */
    private static int prSampleRate = 44100;

    float sec = 0.1f;
    int hz = 1000;

    /**
     * 生成した波形データ
     */
    private byte[] prSoundData = null;

    /**
     * 波形のプレイバックを処理するクラスです。
     */
    private AudioTrack player = null;

    /**
     * コンストラクタ
     */
    public SoundEffect() {
        initialize();
    }

    /**
     * コンストラクタ
     * @param hz 周波数
     */
    public SoundEffect(int hz) {
        // The stored frequency is half the argument, so SoundEffect(2000) builds a 1000 Hz table,
        // the same as the default constructor.
        this.hz = hz/2;
        initialize();
    }

    /**
     * 波形データの生成と再生準備をここで実行します。。
     */
    private void initialize() {
        //波形データをサイン波として作成する。
        int dataNum = (int)(prSampleRate * sec);
        // With 44100 Hz and 0.1 s this is 4410 samples; the int cast drops any fractional sample.
        prSoundData = new byte[dataNum];
        for(int i = 0; i < dataNum; i++) {
            //角度を表す変数angle(ラジアン)を算出
            double angle = 2 * Math.PI * hz * i / prSampleRate;
            //サイン波を算出
            double sample = Math.sin(angle);
            //振幅が127になるようにする。
            int val = (int) (sample * 127f);
            // Scaling by 127 keeps each sample within -127..127, which fits a signed byte without
            // wrapping.
            prSoundData[i] = (byte) val;
        }

        //AudioTrackオブジェクトを作成します。
        //引数(strem-type, sampleRateInHz, channel-config, audio-format, buffer-size-size, mode)
        // -strem-type:ストリームのタイプ。今回はゲームなどの音を出すので、ここではSTREAM_MUSICを指定。
        // -sampleRateInHz:再生サンプリングレート(Hz)
        // -channel-config:チャンネル構成(モノラル設定)
        // -audio-format:オーディオデータの保証フォーマット(16bitPCMを指定)
        // -buffer-size:バッファの容量(byte指定, 呼び出されるOSのバージョンによってこの値の解釈が変わる場合があるので注意)
        // -mode:動作モード(今回は変化しない音なのでMODE_STATICを指定)

        int bufferSize = prSampleRate;
        // In MODE_STATIC the data must be written before play(). The buffer size of prSampleRate
        // bytes is larger than the 4410-byte default table.
        player = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                prSampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STATIC);

        //音声データの再生が完了したときに呼び出されるコールバックを設定する。
        player.setPlaybackPositionUpdateListener(
                new AudioTrack.OnPlaybackPositionUpdateListener()
                {
                    //音声データの再生が完了した際に呼び出される。
                    public void onMarkerReached(AudioTrack track)
                    {
                        // Stops the track whenever a marker notification arrives; periodic
                        // notifications do nothing.
                        track.stop();
                    }
                    public void onPeriodicNotification(AudioTrack track) {}
                }
        );

        //音声データを書き込む。
        player.write(prSoundData, 0, prSoundData.length);
    }




    /**
     * 波形再生に入ります。
     */
    public void play() {
        player.play();
        player.write(prSoundData, 0, prSoundData.length);
    }

    /**
     * 波形再生を停止します。
     */
    public void stop() {
        if (player.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            player.stop();
        }
        // Rewinds the static buffer to its start, so the next play() begins the tone again from
        // the first sample.
        player.reloadStaticData();

    }

    /**
     * AudioTrack インスタンスを解放します。
     */
    public void release() {
        player.release();
    }
}
