package ralrarex.android.form;

/** A button of a component panel; pressing it reaches Form.onPressed. */
public class Button extends Component
{
    public Button(String text)
    {
        super(text);
    }
}
