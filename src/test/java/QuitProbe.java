/**
 * Run by the quit test in a JVM of its own: starts the program, then quits it as the Mac OS quit
 * handler that init registers would.
 */
public class QuitProbe {
   public static void main(String[] args) {
      LotDApp.main(args);
      LotDApp.getInstance().handleQuit();
   }
}
