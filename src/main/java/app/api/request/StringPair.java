/*
 * Mutable holder for two strings; either may be null.
 */
package app.api.request;

public class StringPair
{
	public String first;
	public String second;
	
	public StringPair(String first, String second)
	{
		this.first = first;
		this.second = second;
	}
}
