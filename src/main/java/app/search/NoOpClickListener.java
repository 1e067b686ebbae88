/*
 * Click listener made for a SignInDialog that ignores its argument and every click.
 */
package app.search;

public class NoOpClickListener implements android.view.View.OnClickListener
{

    public NoOpClickListener(SignInDialog ref) {
    }

    @Override
    public void onClick(android.view.View view) {
    }

}
