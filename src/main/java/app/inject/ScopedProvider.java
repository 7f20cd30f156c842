package app.inject;

import javax.inject.Provider;

// Caches the first value of the wrapped provider and releases the provider afterwards.
public final class ScopedProvider implements Provider
{
  /**
   * A sentinel compared by identity, so a provider that returns null still has that null cached.
   */
  public static final Object UNINITIALIZED = new Object();

  public volatile Provider provider;

  public volatile Object value = UNINITIALIZED;
  public ScopedProvider( Provider provider )
  {
    this.provider = provider;
  }
  @Override
  public Object get()
  {
    // Reads the volatile field once; the lock is taken only until a value has been stored.
    Object value = this.value;
    if ( value == UNINITIALIZED )
    {
      synchronized ( this )
      {

        // Checked again under the lock so that only one thread calls the provider.
        value = this.value;
        if ( value == UNINITIALIZED )
        {
          value = provider.get();
          // Reads this.value again: if provider.get() re-entered get() on this thread, the
          // reentrant lock let it store a value already.
          this.value = value = checkRecursion( this.value, value );
          // The provider is never called again, so the reference is dropped.
          provider = null;
        }
      }
    }
    return value;
  }
  public static Object checkRecursion( Object previousValue, Object result )
  {
    // A stored value here means the provider re-entered get() while creating its result.
    boolean isReentrant = previousValue != UNINITIALIZED;
    if ( isReentrant && ( previousValue != result ) )
    {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning " + "different results: " + previousValue + " & " + result + ". This is likely due to a " + "circular dependency." );
    }
    return result;
  }
}
