package ralrarex.android.form;

/** An editable text of a component panel; text holds the edited text. */
public class TextField extends Component
{
    public TextField(String text)
    {
        super(text);
    }
}
