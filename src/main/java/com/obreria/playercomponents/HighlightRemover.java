/*
 * Runnable that is posted with a delay to take the highlight overlay off the window; any error
 * during removal, such as the view not being attached, is ignored.
 */
package com.obreria.playercomponents;

class HighlightRemover implements Runnable
{
    final ProgramViewManager owner;
    
    HighlightRemover(ProgramViewManager manager)
    {
        owner = manager;
    }
    
    @Override
    public void run()
    {
        try
        {
            owner.windowManager.removeView(owner.highlightView);
        }
        catch (Exception ex)
        {
        }
    }
}
