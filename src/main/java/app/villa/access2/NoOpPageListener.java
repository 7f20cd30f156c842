package app.villa.access2;

/**
 * Stateless, so one shared instance is enough and every call is ignored.
 */
public final class NoOpPageListener implements a.d.a.a.g.d {
   public static final NoOpPageListener instance = new NoOpPageListener();

   @Override
   public final void a(int position, int count) {
   }
}
