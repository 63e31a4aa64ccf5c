package ralrarex.android.form;

/** A part of a component panel (see Form.add). */
public abstract class Component
{
    public String text;

    protected Component(String text)
    {
        this.text = text;
    }
}
