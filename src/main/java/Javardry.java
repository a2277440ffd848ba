/*
 * Parses the command-line options into display, sound and encoding settings and then starts the
 * game by constructing GameMode with them. Each numeric setting starts at -1 and the encoding at
 * "" to mark "not given"; those values reach GameMode unchanged when the option is absent. "-?"
 * prints a usage summary instead of starting the game. Before GameMode is built, a given window
 * size is clamped to 300–800 and rounded down to a multiple of 100. Any exception thrown while
 * constructing GameMode prints its stack trace and ends the process with status 1.
 */
import classFile.GameMode;

public class Javardry {

  public static void main(String[] args){

    // main 引数
    boolean helpFlag = false;       // -? ヘルプ出力

    // 各種変数
    int WindowSize        = -1;      // 画面サイズ
    // Every -1 below means "option not given". Options are read left to right, so a later option
    // of the same kind overrides an earlier one.
    int Bgm               = -1;      // Bgm
    int Se                = -1;      // Se
    int Antialiasing      = -1;      // 線のアンチエイリアシング
    int AlphaAntialiasing = -1;      // 文字列のアンチエイリアシング
    int ViewType          = -1;      // 描画タイプ（0：速度優先 1：品質優先）
    int JpGraphicType     = -1;      // CGタイプ（0：なし 1：通常 2：高解像度）
    int Wire              = -1;      // ダンジョン表示（0：ワイヤーフレーム 1：グラフィック 2：高解像度グラフィック）
    String FileEncode     = "";      // デフォルトエンコード
    
    // 起動時のOption
    for ( int s = 0; s < args.length; s++ ) {
      // 画面サイズ
      if ( args[s].startsWith("-size") ) {
        // "-size" plus one separator character is 6 characters, so substring(6) takes what
        // follows. For example, "-size:450" gives "450". The separator character itself is not
        // checked.
        if ( args[s].length() > 6 ) {
          String size = args[s].substring(6);
          // Allowing at most three digits keeps parseInt from overflowing and caps the parsed
          // value at 999.
          if ( size.length() < 4 && size.matches("[0-9]+") ) {
            WindowSize = Integer.parseInt(size);
          }
        }
      }
      // bgm
      else if ( args[s].matches("-bgm[:;]on") ) {
        Bgm = 1;
      }
      else if ( args[s].matches("-bgm[:;]off") ) {
        Bgm = 0;
      }
      // se
      else if ( args[s].matches("-se[:;]on") ) {
        Se = 1;
      }
      else if ( args[s].matches("-se[:;]off") ) {
        Se = 0;
      }
      // 線のアンチエイリアシング
      else if ( args[s].matches("-alias[:;]on") ) {
        Antialiasing = 1;
      }
      else if ( args[s].matches("-alias[:;]off") ) {
        Antialiasing = 0;
      }
      // 文字列のアンチエイリアシング
      else if ( args[s].matches("-textAlias[:;]on") ) {
        AlphaAntialiasing = 1;
      }
      else if ( args[s].matches("-textAlias[:;]off") ) {
        AlphaAntialiasing = 0;
      }
      // 描画タイプ
      else if ( args[s].matches("-render[:;](quality|q)") ) {
        ViewType = 1;
      }
      else if ( args[s].matches("-render[:;](speed|s)") ) {
        ViewType = 0;
      }
      // CG画像の表示タイプ
      else if ( args[s].matches("-cg[:;]on") ) {
        // "on" and "normal"/"n" both select type 1.
        JpGraphicType = 1;
      }
      else if ( args[s].matches("-cg[:;](normal|n)") ) {
        JpGraphicType = 1;
      }
      else if ( args[s].matches("-cg[:;](highReso|h)") ) {
        JpGraphicType = 2;
      }
      else if ( args[s].matches("-cg[:;]off") ) {
        JpGraphicType = 0;
      }
      // ダンジョン画像表示タイプ
      else if ( args[s].matches("-dungeon[:;](wireFrame|w)") ) {
        Wire = 0;
      }
      else if ( args[s].matches("-dungeon[:;](graphic|g)") ) {
        Wire = 1;
      }
      else if ( args[s].matches("-dungeon[:;](graphicHighReso|h)") ) {
        Wire = 2;
      }
      // デフォルトエンコード
      else if ( args[s].startsWith("-encoding") ) {
        // "-encoding" is 9 characters, so with its separator the value starts at index 10. For
        // example, "-encoding:UTF-8" gives "UTF-8", which the pattern accepts because it allows
        // letters, digits, '_' and '-'.
        if ( args[s].length() > 10 ) {
          String encode = args[s].substring(10);
          if ( encode.matches("[0-9a-zA-Z_\\-]+") ) {
            FileEncode = encode;
          }
        }
      }
      // helpオプション
      else if ( args[s].matches("-\\?") ) {
        helpFlag = true;
        // Parsing stops at "-?", so any options after it are ignored.
        break;
      }
    }
    
    if ( helpFlag ) {
      System.out.println("Javardry -size:300 -bgm:on -se:on -cg;normal -dungeon:w -alias:on -textAlias:off -render:speed -encoding:UTF8");
      System.out.println();
      System.out.println("-size:[300, 400, 500, 600, 700, 800]");
      System.out.println("-bgm:[on, off]");
      System.out.println("-se:[on, off]");
      System.out.println("-cg:[normal(n), highReso(h), off]");
      System.out.println("-dungeon:[wireFrame(w), graphic(g),  graphicHighReso(h)]");
      System.out.println("-alias:[on, off]");
      System.out.println("-textAlias:[on, off]");
      System.out.println("-render:[quality(q), speed(s)]");
      System.out.println("-encoding:[UTF-8, SJIS, EUC_JP, etc...]");
    }
    else {
      // 画面サイズの明示補正処理
      if ( WindowSize >= 0 && WindowSize < 300 ) {
        WindowSize = 300;
      }
      else if ( WindowSize > 800 ) {
        WindowSize = 800;
      }
      else if ( WindowSize >= 300 && WindowSize <= 800 ) {
        WindowSize = (WindowSize / 100) * 100;
      }
      
      try {
        new GameMode(WindowSize, Bgm, Se, Antialiasing, AlphaAntialiasing, ViewType, JpGraphicType, FileEncode, Wire);
      }
      catch ( Exception e ) {
        e.printStackTrace();
        System.exit(1);
      }
    }
  }
}
