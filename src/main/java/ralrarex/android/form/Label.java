package ralrarex.android.form;

/** A caption of a component panel. */
public class Label extends Component
{
    public Label(String text)
    {
        super(text);
    }
}
