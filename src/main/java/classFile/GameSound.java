/*
 * Loads and plays background music and sound effects. bgmSet registers each music name as either a
 * MIDI Sequence or an mp3 file path, and seSet registers each effect as an AudioClip. bgmPlay
 * loops MIDI on one shared Sequencer, or opens an mp3 stream and an audio line, which the thread
 * started by runStart pumps in chunks and reopens at end of stream so the track loops. runStart
 * only starts that thread once some mp3 has been registered, so the bgmSet calls must come first.
 * Stream, line and playback state shared between the pump thread and callers are accessed under
 * this object's monitor.
 */
package classFile;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

//サウンド関連制御クラス
public class GameSound extends Thread {

  //BGM再生用変数
  private static final int EXTERNAL_BUFFER_SIZE = 128000;
  /**
   * This stays null if no sequencer is available. If open() fails instead, the sequencer is kept
   * but remains closed.
   */
  private Sequencer Midi = null;
  private SourceDataLine Line = null;
  private AudioInputStream BgmInputStream;

  //保管変数
  private HashMap<String, AudioClip> Se      = new HashMap<String, AudioClip>();   //SE保管用
  private HashMap<String, Sequence>  Bgm     = new HashMap<String, Sequence>();    //BGM保管（Midi）用
  private HashMap<String, String>    Bgm2    = new HashMap<String, String>();     //BGM保管（mp3）用

  //ステータス
  private boolean BgmPlay   = true;      //BGM有効
  private boolean Bgm2Play  = false;     //BGM(mp3)再生中
  private boolean SePlay    = true;      //SE有効
  private boolean Bgm2On;                //mp3再生スレッド起動要否
  private boolean MidiPlay  = false;     //Midi再生有無
  private String BgmNow     = "";
  
  //実行用
  private int N_BytesRead   = -1;
  private byte[] AudioBufferData = new byte[EXTERNAL_BUFFER_SIZE];

  GameSound() {
    //Midi初期化
    try {
      Midi = MidiSystem.getSequencer();
      Midi.open();
    } catch (MidiUnavailableException e) { }
    Bgm2On = false;
  }

  public String getValueStr(String type) {
    if ( type.equals("bgmNow") ) {
      return BgmNow;
    }
    return "";
  }

  //mp3がある場合のみ立ち上げる
  public void runStart() {
    if ( Bgm2On ) {
      start();
    }
  }

  //Setting 処理
  public synchronized void offOnSet(String type, boolean offon) {
    //BGMを設定する
    if ( type.equals("bgm") ) {
      // Switching BGM back on restarts BgmNow from its beginning. Switching it off stops playback
      // but keeps BgmNow, so the same track resumes later. Any type other than "bgm" changes the
      // SE setting instead.
      BgmPlay = offon;
      if ( offon ) {
        if ( !BgmNow.equals("") ) {
          bgmPlay(BgmNow);
        }
      }
      else {
        if ( MidiPlay ) {    //midi再生中なら停止する
          Midi.stop();
          MidiPlay = false;
        }
        if ( Bgm2Play ) {
          mp3Stop();
        }
      }
    }
    //SEを設定する
    else {
      SePlay = offon;
    }
  }
  
  //SettingからBGM状態を確認する
  public boolean soundCheck(String type) {
    if ( type.equals("bgm") ) {
      return BgmPlay;
    }
    return SePlay;
  }
  
  //BGMセット（MIDI、無ければmp3）
  public void bgmSet(String fileName, String type) {
    // Extensions are tried in the order mid, MID, midi, MIDI. A missing or unreadable file makes
    // getSequence throw, which moves on to the next extension. Note that "type" is the file base
    // name and "fileName" is the map key.
    boolean b = false;
    String[] ary = "mid,MID,midi,MIDI".split(",");
    for ( String str : ary ) {
      try {
        StringBuffer sb = new StringBuffer();
        sb.append("music/");
        sb.append(type);
        sb.append(".");
        sb.append(str);
        File f = new File(sb.toString());
        Bgm.put(fileName, MidiSystem.getSequence(f));
        b = true;
      } catch (Exception e) {
        b = false;
      }
      if ( b ) {
        break;
      }
    }
    if ( b ) {
      return;
    }

    //パターン検索 mp3
    ary = "mp3,MP3".split(",");
    // The File constructor does not check whether the file exists, so existence is checked
    // before a path is recorded. If neither file exists, nothing is recorded.
    for ( String str : ary ) {
      try {
        StringBuffer sb = new StringBuffer();
        sb.append("music/");
        sb.append(type);
        sb.append(".");
        sb.append(str);
        if ( !new File(sb.toString()).exists() ) {
          continue;
        }
        // Registering any mp3 sets Bgm2On, which lets runStart start the pump thread.
        Bgm2On = true;
        Bgm2.put(fileName, sb.toString());
        b = true;
      } catch (Exception e) {
        b = false;
      }
      if ( b ) {
        break;
      }
    }
  }
  
  //BGMセットかつ鳴る
  public synchronized void bgmPlay(String type) {
    // BgmNow is recorded even while BGM is disabled, so offOnSet can start it later. An empty name
    // or "none" returns here without stopping what is already playing.
    BgmNow = type;
    if ( BgmNow.equals("") || BgmNow.equals("none") ) {
      return;
    }

    //ステータスがOnの場合のみ発火
    if ( BgmPlay ) {
      Sequence S = Bgm.get(type);

      //再生中ならこの時点で停止する
      if ( MidiPlay ) {    
        Midi.stop();
        MidiPlay = false;
      }
      if ( Bgm2Play ) {
        mp3Stop();
      }
      // MIDI is preferred. If the name has no mp3 path either, Bgm2.get returns null and new
      // File(null) throws NullPointerException, which the catch below turns into a silent return.
      if ( S != null) {
        //Midi
        try {
          Midi.setSequence(S);
          Midi.setTickPosition(0);
          Midi.setLoopCount(Sequencer.LOOP_CONTINUOUSLY);
          Midi.start();
          MidiPlay = true;
        } catch (Exception e) {
        }
      }
      else {
        //MP3
        BgmInputStream = null;
        try {
          BgmInputStream = AudioSystem.getAudioInputStream(new File(Bgm2.get(type)));
        } catch(Exception e) {
          return;
        }
        AudioFormat audioFormat = BgmInputStream.getFormat();
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat, AudioSystem.NOT_SPECIFIED);
        if (!AudioSystem.isLineSupported(info)) {
          // This is the fallback when the line cannot play the decoded format: 16-bit signed
          // little-endian PCM at the original rate. The frame size is channels × 2 bytes, for
          // example 4 for stereo.
          AudioFormat pcm = new AudioFormat(
                                 AudioFormat.Encoding.PCM_SIGNED,
                                 audioFormat.getSampleRate(), 16, audioFormat.getChannels(),
                                 audioFormat.getChannels() * 2, audioFormat.getSampleRate(), false);
          BgmInputStream = AudioSystem.getAudioInputStream(pcm, BgmInputStream);
          audioFormat = BgmInputStream.getFormat();
        }

        try {
          Line = AudioSystem.getSourceDataLine(audioFormat);
          Line.open(audioFormat);
          Line.start();
          // Setting this from -1 to 0 is the signal that makes the run loop start reading from the
          // new stream.
          N_BytesRead = 0;
          Bgm2Play = true;
        } catch (LineUnavailableException e) {
        }
      }
    }
  }
  
  @Override
  public void run() {
    while ( true ) {
      SourceDataLine out = null;
      int n = -1;
      // The read happens under the lock so that mp3Stop cannot close the stream in the middle of a
      // read. The blocking write happens after the lock is released, using the line captured here.
      // At end of stream read returns -1 while Bgm2Play is still true, so the next pass calls
      // bgmPlay to reopen the track from the start.
      synchronized ( this ) {
        if ( N_BytesRead != -1 ) {
          try {
            N_BytesRead = BgmInputStream.read(AudioBufferData, 0, AudioBufferData.length);
            n = N_BytesRead;
            out = Line;
          } catch (Exception e) {
            // A read failure stops mp3 playback entirely rather than retrying.
            mp3Stop();
          }
        }
        //mp3繰り返し処理
        else if ( N_BytesRead == -1 && Bgm2Play ) {
          bgmPlay(BgmNow);
        }
      }
      if ( n != -1 ) {
        try {
          out.write(AudioBufferData, 0, n);
        } catch (Exception e) {
        }
      }
    }
  }


  //スレッドwait
  public synchronized void tmpSleep(long sleep) {
    try{
      wait(sleep);
    }
    catch(InterruptedException e){
    }
  }
  
  //BGM停止
  public synchronized void bgmStop() {
    BgmNow = "";
    if ( MidiPlay ) {
      Midi.stop();
      MidiPlay = false;
    }
    if ( Bgm2Play ) {
      mp3Stop();
    }
  }

  //SEセット
  public void seSet(String filePass, String type) {
    // The file is sound/<type>.wav, stored under the key filePass.
    StringBuffer sb = new StringBuffer();
    sb.append("sound/");
    sb.append(type);
    sb.append(".wav");
    File f = new File(sb.toString());
    AudioClip audio;
    if ( f.exists() ) { 
      // Existence is checked on the file system relative to the working directory, and the clip is
      // loaded from that same file. A missing file stores null, which sePlay skips.
      try {
        audio = Applet.newAudioClip(f.toURI().toURL());
      } catch (MalformedURLException e) {
        audio = null;
      }
    }
    else {
      audio = null;
    }
    Se.put(filePass, audio);
  }
  
  //SEを鳴らす
  public void sePlay(String type) {
    // An unknown key or a null clip plays nothing.
    if ( type.equals("") || type.equals("none") ) {
      return;
    }

    //ステータスがOnの場合のみ発火
    if ( SePlay ) {
      AudioClip audio = Se.get(type);
      if ( audio != null ) {
        audio.play();
      }
    }
  }
  
  //SEを止める
  public void seStop() {
    // Every loaded effect is stopped, whether or not it is currently playing.
    for ( Object obj : Se.keySet() ) {
      AudioClip audio = Se.get(obj);
      if ( audio != null ) {
        audio.stop();
      }
    }
  }
  
  //プログラム終了時にMidiBgmを特別に綺麗に閉じる
  public synchronized void bgmExit() {
    MidiPlay = false;
    // The sequencer is closed only if it exists and is open, which covers the case where its setup
    // failed in the constructor.
    if ( Midi != null && Midi.isOpen() ) {
      Midi.stop();
      Midi.close();
    }
    mp3Stop();
  }

  //mp3停止
  private synchronized void mp3Stop() {
    // N_BytesRead is reset first so the pump loop stops reading. drain() blocks until the queued
    // audio has played, and then the line is flushed, stopped and closed.
    Bgm2Play = false;
    N_BytesRead = -1;
    if ( BgmInputStream != null ) {
      try {
        BgmInputStream.close();
      } catch (IOException e) {
      }
    }
    BgmInputStream = null;
    if ( Line == null ) {
      return;
    }
    Line.drain();
    Line.flush();
    Line.stop();
    Line.close();
  }
}
