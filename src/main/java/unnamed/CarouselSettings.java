package unnamed;

/** The look of the tablet carousel's rows. */
public class CarouselSettings {

    public int rowHeightDp = 72;
    public int selectedColor = 0x40ffffff;
}
