package unnamed;

/** An entry of a list, held by ViewState by position and by id. */
public class ListItem {
}
