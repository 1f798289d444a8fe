/*
 * Holds one ready flag, initially false, constructible only within its package.
 */
package unnamed;

public final class StateHolder 
{
	protected boolean ready = false;

	protected StateHolder() 
	{

	}
	
	
}
