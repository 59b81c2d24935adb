package UI.Dialog.CustomComponents;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class AboutImage extends JComponent {
    private Image image;
    private Dimension size;
    
    /** Creates a new instance of AboutImage */
    public AboutImage() {
        URL url = AboutImage.class.getResource("/images/logo.jpg");
        
        // ImageIcon waits until the image is loaded, so its dimensions are known here.
        image = new ImageIcon(url).getImage();
        size = new Dimension(image.getWidth(this), image.getHeight(this));
        
        setSize(size);
        setOpaque(true);
        setDoubleBuffered(false);
    }
    
    public Dimension getPreferredSize() {
        // Returns a copy so callers cannot change the stored size.
        return (Dimension) size.clone();
    }
    
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        
        if (image == null)
            return;
        
        // Passing this as the observer repaints the component as more image data arrives.
        g.drawImage(image, 0, 0, this);
    }
}
