/*
 * Unchecked exception for game errors; callers need not declare it.
 */
package pk.selratro.core;

public class GameException extends RuntimeException
{
	public GameException()
	{
	}
	
	public GameException(String message)
	{
		super(message);
	}
}
