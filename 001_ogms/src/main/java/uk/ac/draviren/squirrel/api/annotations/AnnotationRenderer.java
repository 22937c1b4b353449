package uk.ac.draviren.squirrel.api.annotations;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Static class to render annotations onto a graphical context.
 */
public class AnnotationRenderer {

    /**
     * One icon is shared by every render call; it is set through setSettingImage.
     */
    private static Image settingsIcon;

    /**
     * Renders the supplied annotation, making use of the supplied graphics
     * context and pixel transformer provided by the target rendering surface. If
     * the input annotation is null then the method is ignored as there is
     * nothing to render.
     *
     * @param annotation the annotation being inspected and rendered
     * @param g2d the graphics context for rendering the information to
     * @param transformer the pixel transformer being used to transform between
     * pixel coordinates and real-world coordinates
     * @param activeLayer boolean indicating whether the currently rendered
     * annotations are presented within the active or inactive layers
     * @param ac the annotation collection which the annotation belongs to
     * @param activeAnnotation the annotation or shape that is currently
     * selected by the user
     */
    public static void render(Annotation annotation, Graphics2D g2d, PixelTransformer transformer, boolean activeLayer, AnnotationCollection ac, Annotation activeAnnotation) {

        // Check for null input
        if (annotation == null || g2d == null || transformer == null) {
            return;
        }

        // Test for annotation label
        if (annotation instanceof Label) {
            AnnotationRenderer.renderLabel((Label) annotation, g2d, transformer, activeLayer, ac);
        } // ...then test for callout
        else if (annotation instanceof Callout) {
            AnnotationRenderer.renderCallout((Callout) annotation, g2d, transformer, activeLayer, ac);
        } // ...then test for picture
        else if (annotation instanceof Picture) {
            // Turn on general level anti-aliasing...this will affect pictures
            // and shapes rendered
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // renders the picture
            AnnotationRenderer.renderPicture((Picture) annotation, g2d, transformer, activeLayer, ac, activeAnnotation);

            // Turn anti-aliasing off again
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        } // ...then test for arrow
        else if (annotation instanceof Arrow) {
            // Pictures and shapes leave antialiasing off afterwards whatever its earlier value.
            // Labels, callouts and arrows switch it themselves.
            AnnotationRenderer.renderArrow((Arrow) annotation, g2d, transformer, activeLayer, ac, activeAnnotation);
        } // ...then test for shape
        else if (annotation instanceof Shape) {
            // Turn on general level anti-aliasing...this will affect pictures
            // and shapes rendered
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The position given to the shape relates to its centre.
            AnnotationRenderer.renderShape((Shape) annotation, g2d, transformer, activeLayer, ac, activeAnnotation);
            // Turn anti-aliasing off again
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }

    }

    /**
     * Renders a shape from a set of polygon coordinates, using the graphics
     * context.
     *
     * @param shape the shape being rendered to the graphics context
     * @param g2d the graphics context
     * @param transformer the pixel transformer that can be used to transform
     * coordinates
     * @param activeLayer true if this layer is active
     * @param ac the AnnotationCollection this shape belongs to
     * @param activeShape the shape which is selected by the user
     */
    private static void renderShape(Shape shape, Graphics2D g2d, PixelTransformer transformer, boolean activeLayer, AnnotationCollection ac, Annotation activeShape) {

        // null check
        if (shape == null || g2d == null || transformer == null) {
            return;
        }

        // Shapes linked to a model component are skipped entirely when that component's phase
        // hides its category, so nothing at all is drawn for them.
        if (CSMManager.isCSMObject(shape)) {
            Phase phase = CSMManager.getSite().findPhaseForModelComponent(CSMManager.getCSMObject(shape));
            if (((!phase.areSourcesVisible()) && CSMManager.isSource(shape))
                    || (!phase.areReceptorsVisible() && CSMManager.isReceptor(shape))
                    || (!phase.arePathwaysVisible() && CSMManager.isPathway(shape))
                    || (!phase.areContaminantsVisible() && CSMManager.isContaminant(shape))) {
                return;
            }
        }

        // Every stage below rebuilds its transform from this through applyTransformation, which
        // replaces rather than composes the current one. Rotation and scale must therefore be
        // reapplied after each call.
        AffineTransform orig = g2d.getTransform();

        String text = shape.getAuxiliaryAttributes().getAttributeValue("TEXT").trim();

        Stroke prevStroke = g2d.getStroke();

        // Apply transformation
        PointXY anchor = shape.getAnchorPoint();

        // validate the anchor point
        if (shape.isAnchorRealWorldPosition()) {
            // real-world position so transform to screen coordinates
            anchor = transformer.toScreen(anchor);
        }

        // Get the scale ratio that should be applied to the object so that it may be drawn
        // to the correct size and position on the screen
        double scaleRatio = AnnotationRenderer.applyTransformation(anchor, orig, g2d, transformer, ac);

        // apply rotation
        double r = Double.valueOf(shape.getAuxiliaryAttributes().getAttributeValue("ROTATION"));
        // ROTATION is read as a double in radians here, whereas pictures read the same attribute
        // as integer degrees.
        g2d.transform(AffineTransform.getRotateInstance(r));

        // width and height saved as multiplication factors on the original
        // 100px by 100px shape sizes
        double w = Double.valueOf(shape.getAuxiliaryAttributes().getAttributeValue("WIDTH"));
        // WIDTH and HEIGHT are multipliers on the shape's path coordinates and must parse as
        // doubles; they are also rewritten by applyTransformation on rescale.
        double h = Double.valueOf(shape.getAuxiliaryAttributes().getAttributeValue("HEIGHT"));
        // multiple the related shapes by this width and height
        g2d.transform(AffineTransform.getScaleInstance(w, h));

        // fetch the colours and line weight for the shape
        Color fillCol = shape.getFillColour();
        Color lineCol = shape.getLineColour();
        float lineWidth = shape.getLineWeight();

        // set the stroke
        g2d.setStroke(StyleUtilities.getStroke(shape));

        // Get the list of paths
        ArrayList<GeneralPath> paths = new ArrayList<GeneralPath>();
        // Copied once so the same list serves both the fill pass and the outline pass.
        paths.addAll(shape.getPath().getPaths());

        // Render the fill colour - make sure that we have a fill colour to work with, even if it is an 
        // alpha channel of 0 and hence a 0 colour
        if (fillCol != null) {
            // Draw with the relevant paint
            g2d.setPaint(fillCol);
            // fill each path that we have
            for (GeneralPath p : paths) {
                g2d.fill(p);
            }
        }

        // Now render the line
        AnnotationRenderer.applyTransformation(anchor, orig, g2d, transformer, ac);
        // The outline is drawn without the (w, h) scale, so a non-square shape does not stretch
        // the stroke width unevenly. Instead, the path coordinates are multiplied by w and h
        // below. The fill above was drawn under the full scale, so both cover the same area.
        g2d.transform(AffineTransform.getRotateInstance(r));
        boolean draw = true;

        // Handle the default line colour and look
        if (lineCol != null && lineCol.getAlpha() != 0) {
            g2d.setPaint(lineCol);
        } // ...then if no line colour and no fill colour, 
        else if (activeLayer && (fillCol == null || fillCol.getAlpha() == 0)) {
            // set a light dash line around the shape
            g2d.setPaint(Color.BLACK);
            // Fallback so a shape with no visible line and no visible fill can still be found on
            // the active layer. It uses a black 9-unit dash at 1/100 of the line weight, before
            // the scaleRatio applied by the transform.
            g2d.setStroke(new BasicStroke(lineWidth / 100f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{9}, 0));
        } //...then ignore all other situations!
        else {
            draw = false;
        }

        // don't draw if stroke width is 0
        if (lineWidth == 0) {
            // A line weight of 0 suppresses every outline, including the dashed fallback, although
            // the fill has already been drawn.
            draw = false;
        }

        // Draw the paths unless the above settings say no to drawing the line...
        if (draw) {
            for (GeneralPath p : paths) {

                // Segment-by-segment copy that applies w and h to the coordinates only, leaving
                // the stroke at the width set for the current transform.
                PathIterator pathIterator = p.getPathIterator(null);

                // Get the path with the new widths and heights (conform to 100 by 100)
                GeneralPath scaledPath = new GeneralPath();

                // scale down the individual shape components before we apply the
                // fill to the whole shape...moveTo, lineTo, moveTo/lineTo
                while (!pathIterator.isDone()) {

                    // Scale down the shape by converting it in to a general path
                    double[] coords = new double[6];
                    int segmentType = pathIterator.currentSegment(coords);

                    if (segmentType == PathIterator.SEG_MOVETO) {
                        scaledPath.moveTo(coords[0] * w, coords[1] * h);
                    } else if (segmentType == PathIterator.SEG_LINETO) {
                        scaledPath.lineTo(coords[0] * w, coords[1] * h);
                    } else if (segmentType == PathIterator.SEG_CLOSE) {
                        scaledPath.closePath();
                    } else if (segmentType == PathIterator.SEG_CUBICTO) {
                        scaledPath.curveTo(coords[0] * w, coords[1] * h, coords[2] * w, coords[3] * h, coords[4] * w, coords[5] * h);
                    }

                    pathIterator.next();
                }

                g2d.draw(scaledPath);
            }
        }

        // **** Now render the interaction handles ***** //
        // Apply transformation to provide easier control point management.
        // Get the current shape postion and rotation, and reset using an affine transform
        AnnotationRenderer.applyTransformation(anchor, orig, g2d, transformer, ac);
        g2d.transform(AffineTransform.getRotateInstance(r));
        g2d.transform(AffineTransform.getScaleInstance(w, h));

        // Handles and the settings button are drawn only for the collection's active shape, and
        // only on the active layer.
        if (activeLayer && shape.equals(ac.getActive())) {

            // define control points using an ellipse
            double size = 100 / scaleRatio;
            // Handles keep a fixed 10-pixel diameter whatever the zoom or shape size. Here one
            // unit of x is scaleRatio * w pixels, so sizex * scaleRatio * w = 0.1 * 100 = 10. For
            // example, with scaleRatio 2 and w 50: size = 50, sizex = 0.1, and 0.1 * 2 * 50 = 10
            // px.
            double sizex = (0.1 / w) * size, sizey = (0.1 / h) * size;
            // x and y based on sizex and sizey so that ellipses are circular
            double edgex = 1 + sizex / 2, edgey = 1 + sizey / 2;
            double centerx = sizex / 2, centery = sizey / 2;
            // Corner handles are centred on x, y = ±1 and side handles on 0, because each
            // ellipse's left/top edge is offset by half a handle. The rotate handle's top is 2.5
            // handle heights above -1, so its centre sits two handle heights above the top-edge
            // handles.
            double rotatey = -edgey - sizey * 2;

            // Make control polint set up an ellipse
            Ellipse2D.Double controlPoints[] = {
                // corner points
                new Ellipse2D.Double(-edgex, -edgey, sizex, sizey),
                new Ellipse2D.Double(edgex - sizex, -edgey, sizex, sizey),
                new Ellipse2D.Double(edgex - sizex, edgey - sizey, sizex, sizey),
                new Ellipse2D.Double(-edgex, edgey - sizey, sizex, sizey),
                // side points
                new Ellipse2D.Double(-edgex, -centery, sizex, sizey),
                new Ellipse2D.Double(edgex - sizex, -centery, sizex, sizey),
                new Ellipse2D.Double(-centerx, -edgey, sizex, sizey),
                new Ellipse2D.Double(-centerx, edgey - sizey, sizex, sizey),
                // rotate point
                new Ellipse2D.Double(-centerx, rotatey, sizex, sizey)
            };

            // only set the rotation point
            if (r != 0) {
                // A rotated shape shows only the rotate handle, so only rotation can be changed
                // while r is non-zero.
                controlPoints = new Ellipse2D.Double[]{
                    new Ellipse2D.Double(-centerx, rotatey, sizex, sizey)
                };
            }

            // Set colour
            g2d.setPaint(Color.GREEN);
            // fill
            for (Ellipse2D.Double p : controlPoints) {
                g2d.fill(p);
            }

            // stroke
            g2d.setPaint(Color.BLACK);
            g2d.setStroke(new BasicStroke(0));
            for (Ellipse2D.Double p : controlPoints) {
                g2d.draw(p);
            }

            // *** Now draw the settings editor ***
            AnnotationRenderer.applyTransformation(anchor, orig, g2d, transformer, ac);
            // Undoing scaleRatio leaves plain pixels centred on the anchor, unrotated. The button
            // therefore sits upright, and x = w * scaleRatio + 10 puts it 10 px right of the
            // shape's x = 1 edge.
            g2d.transform(AffineTransform.getScaleInstance(1 / scaleRatio, 1 / scaleRatio));

            // set the button coordinates
            RoundRectangle2D.Double settingsButton = new RoundRectangle2D.Double(w * scaleRatio + 10, 0, 24, 24, 4, 4);
            // setSettingImage must have been called before an active shape is rendered, because
            // the icon is dereferenced here.
            double settingsIconW = settingsIcon.getWidth(null);
            double settingsIconH = settingsIcon.getHeight(null);

            // Draw shape to render
            Composite currentComposite = g2d.getComposite();
            // Forces full opacity so the button is drawn solid even if the caller left a
            // translucent composite set; the previous composite is put back afterwards.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
            g2d.setPaint(Color.WHITE);
            g2d.fill(settingsButton);
            g2d.drawImage(settingsIcon,
                    (int) (settingsButton.getCenterX() - settingsIconW / 2),
                    (int) (settingsButton.getCenterY() - settingsIconH / 2),
                    (int) (settingsIconW),
                    (int) (settingsIconH),
                    null);
            g2d.setPaint(Color.BLACK);
            g2d.draw(settingsButton);
            g2d.setComposite(currentComposite);
        }

        // Render the shape text
        AnnotationRenderer.applyTransformation(anchor, orig, g2d, transformer, ac);
        g2d.transform(AffineTransform.getRotateInstance(r));

        // Get the text to render
        if ((text == null || text.length() < 1)
                && shape.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("CSM_HANDLE")) {
            // try to set the name from the CSM attribute
            ModelComponent mc = CSMManager.getCSMObject(shape);
            if (mc != null) {
                text = mc.getName();
            }
        }

        // An empty TEXT attribute falls back to the linked model component's name, and only when
        // the shape carries a CSM_HANDLE.
        if (text != null && text.length() > 0) {
            // Store the orginal font for later as we are going to modify and then reset the font
            Font prevFont = g2d.getFont();

            // Set the font colour
            g2d.setPaint(shape.getFontColour());

            // Get the font from the shape for rendering
            g2d.setFont(shape.getFont());

            // Values for calculating text position
            int padding = 2;
            int margin = 4;
            // Text is drawn under the scaleRatio transform but not under (w, h), so font size
            // follows zoom but not the shape's stretch.
            int charHeight = g2d.getFontMetrics().getHeight();

            // the available row length scales with the shape width
            double lineLength = (w * 1.75);
            // The row limit is 1.75 * w, which is 87.5% of the 2 * w shape width in this space.
            // For example, w = 50 gives rows of at most 87.5 units.
            boolean output = false;
            ArrayList<String> toOuts = new ArrayList<String>();

            // Repeatedly parse the textto get rows that fit the result...stops
            // after no more text or no text on a row is smaller than the row
            // length chosen.
            do {
                // Set output to the current row
                String toOut = "";
                // left string on a row
                String[] left = text.split(" ");

                // If no more words left to space out, output what ever is left
                if (g2d.getFontMetrics().stringWidth(text) < lineLength) {
                    toOut = text;
                    output = true;
                } // ...split words up into rows
                else {
                    double width = 0;

                    // add words to a row until the row length is exceeded
                    for (String word : left) {
                        // Widths of the words are summed without the joining spaces, so a row can
                        // come out slightly wider than lineLength.
                        width += g2d.getFontMetrics().stringWidth(word);
                        if (width > lineLength) {
                            break;
                        }

                        // output to be the longest length that fits
                        if (toOut.length() > 0) {
                            toOut += " ";
                        }
                        toOut += word;
                    };

                    // Work out the new text length to process
                    int from = toOut.length() + 1;
                    // The + 1 skips the single space that followed the last word taken. Text split
                    // on other whitespace is not consumed this way.
                    int to = text.length();
                    if (to > from) {
                        text = text.substring(from, to);
                    } else {
                        text = "";
                    }

                    // If the output length is zero, make sure that no info
                    // that was not output is truncated out
                    if (toOut.trim().length() < 1) {
                        // If even the first word is wider than a row, the row becomes "..." and
                        // wrapping stops, so the rest of the text is not shown. This also
                        // guarantees the loop ends.
                        toOut = "...";
                        output = true;
                    }
                }

                // add row to the list
                if (toOut.length() > 0) {
                    toOuts.add(toOut.trim());
                }

                // Repeat until all remaining text has been output
            } while (!output);

            // The first baseline is placed so the block of rows is centred on the anchor, with
            // 0.85 * charHeight standing in for the ascent. For example, charHeight 16 and 3 rows
            // gives 13.6 - 18 * 1.5 = -13.4, and the rows sit at -13.4, 4.6 and 22.6.
            float noRows = toOuts.size();

            // Calculate the starting y position so that the text will be drawn
            // within the centre of the box (API renders text above the baseline)
            float y = ((charHeight * 0.85f) - ((charHeight + padding) * (noRows / 2)));

            // Render the text rows, one below the other
            String textAlign = shape.getAuxiliaryAttributes().getAttributeValue("TEXT_ALIGN");
            // LEFT starts 4 units inside the -w edge, RIGHT ends 4 units inside the +w edge, and
            // anything else, including an empty value, centres on x = 0.
            float x;
            for (String toOut : toOuts) {
                // Align the text horizontally
                if (textAlign.equals("LEFT")) {
                    x = (float) (-w + margin);
                } else if (textAlign.equals("RIGHT")) {
                    x = (float) (w - margin - g2d.getFontMetrics().stringWidth(toOut));
                } else {
                    x = (-g2d.getFontMetrics().stringWidth(toOut) / 2);
                }

                // Draw the string at the appropiate y coordinate
                g2d.drawString(toOut, x, y);

                // Increment the y position for the next row
                y += charHeight + padding;
            }

            // Reset the font and sub system states
            g2d.setFont(prevFont);
        }

        // Reset the transformation so that any other objects are rendered correctly
        g2d.setTransform(orig);
        // Only transform, stroke and font are restored; paint is left as last set.
        g2d.setStroke(prevStroke);
    }

    /**
     * Renders the provided Label object to the graphics context provided,
     * translating using the pixel transformer. The label will be drawn with an
     * anchor point at the integer defined x and y point and anchored around the
     * centre of the backing rectangle with the text centered and baselined
     * inside.
     *
     * @param label the label being rendered
     * @param g2d the graphics context used to render this object
     * @param transformer the pixel transformer that allows the conversion of
     * coordinates between the two coordinate reference systems
     * @param activeLayer true if this label is on the active layer and should
     * be rendered with a green dot and highlighted outline, false otherwise
     * @param ac the annotation collection that owns the rendered label
     */
    private static void renderLabel(Label label, Graphics2D g2d, PixelTransformer transformer, boolean activeLayer, AnnotationCollection ac) {
        // null check
        if (label == null || g2d == null || transformer == null) {
            return;
        }

        // Get the label data
        String labelText = label.getText();
        PointXY anchor = label.getAnchorPoint();

        // explicit transform - a label should be either real world or only
        // be works with if placed on the active layer
        if (label.isAnchorRealWorldPosition()) {
            // real world to screen
            anchor = transformer.toScreen(anchor);
        }

        // get screen coordinates to render the label to
        double anchorX = anchor.getX();
        double anchorY = anchor.getY();

        // Get the font and set
        Font savedFont = g2d.getFont();
        AnnotationRenderer.setFont(g2d, ac);

        // Get the label width stored for this annotation
        double labelWidth = g2d.getFontMetrics().stringWidth(labelText);
        double textHeight = g2d.getFontMetrics().getHeight();

        // Draw the background shape in an appropriate colour in anti-aliased mode
        double margin = labelWidth * 0.1;
        // The box is centred on the anchor, with 10% of the text width added as margin on each
        // side and 20 px of height. For example, 100 px text of height 15 gives a 120 x 35 box
        // starting at (anchorX - 60, anchorY - 17.5).
        double boxHeight = textHeight + 20;
        double boxWidth = labelWidth + (2.0 * margin);

        RoundRectangle2D.Double box = new RoundRectangle2D.Double(anchorX - (labelWidth / 2.0) - margin, anchorY - (boxHeight / 2.0),
                boxWidth, boxHeight, 10, 10);

        // Turn on anti-aliasing
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (!ac.getAuxiliaryAttributes().getAttributeValue("LABEL_COLOUR").equalsIgnoreCase("")) {
            String colStr = ac.getAuxiliaryAttributes().getAttributeValue("LABEL_COLOUR");
            // Colours are stored as decimal integer RGB. new Color(int) ignores any alpha bits, so
            // the result is always opaque.
            Color c = new Color(Integer.parseInt(colStr));
            g2d.setPaint(c);
        } // set default
        else {
            g2d.setPaint(new Color(62, 128, 24));
        }

        // Draw the highlight if active
        if (activeLayer) {
            Color fillColour = g2d.getColor();
            g2d.setPaint(Color.ORANGE);
            g2d.setStroke(new BasicStroke(3));
            g2d.draw(box); // Draw the outline.
            g2d.setStroke(new BasicStroke(1));
            g2d.setPaint(fillColour);
        }

        // Paint the label box. Note Color implements Paint
        java.awt.Color labelColour = g2d.getColor();
        if (!ac.getAuxiliaryAttributes().getAttributeValue("LABEL_COLOUR").equalsIgnoreCase("")) {
            int colour = Integer.parseInt(ac.getAuxiliaryAttributes().getAttributeValue("LABEL_COLOUR"));
            labelColour = new java.awt.Color(colour);
        }
        g2d.setPaint(labelColour);
        g2d.fill(box);

        // draw the text in useful colour
        // Turn anti-aliasing off again
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        Color labelTextColour = Color.white;
        if (!ac.getAuxiliaryAttributes().getAttributeValue("LABEL_TEXT_COLOUR").equalsIgnoreCase("")) {
            int colour = Integer.parseInt(ac.getAuxiliaryAttributes().getAttributeValue("LABEL_TEXT_COLOUR"));
            labelTextColour = new java.awt.Color(colour);
        }

        g2d.setPaint(labelTextColour);
        // Places the baseline so the text height is centred on the anchor.
        g2d.drawString(labelText, (int) (anchorX - (labelWidth / 2.0)), (int) (anchorY + ((textHeight / 2.0) - g2d.getFontMetrics().getDescent())));

        // Draw anchor point with green dot and border
        if (activeLayer) {
            g2d.setColor(Color.GREEN);
            Ellipse2D.Double dot = new Ellipse2D.Double(anchorX - 5, anchorY - 5, 10, 10);
            g2d.fill(dot);
            g2d.setPaint(Color.BLACK);
            g2d.draw(dot);
        }

        // resets font so that each annotation is rendered correctly
        g2d.setFont(savedFont);
    }

    /**
     * Renders the provided Callout object to the graphics context provided,
     * translating using the pixel transformer. The label will be drawn with an
     * anchor point at the integer defined x and y point and anchored around the
     * centre of the backing rectangle with the text centered and baselined
     * inside.
     *
     * There is a pointer line that links the callout to the origin point rendered on
     * top of the background provided by the callout text.
     *
     * @param callout the callout being rendered
     * @param g2d the graphics context used to render this object
     * @param transformer the pixel transformer that allows the conversion of
     * coordinates between the two coordinate reference systems
     * @param activeLayer true if this label is on the active layer and should
     * be rendered with green dots and a highlighted outline, false otherwise
     * @param ac the annotation collection that owns the rendered label
     */
    private static void renderCallout(Callout callout, Graphics2D g2d, PixelTransformer transformer, boolean activeLayer, AnnotationCollection ac) {
        // null check
        if (callout == null || g2d == null || transformer == null) {
            return;
        }

        // Get the callout data
        String labelText = callout.getText();
        PointXY anchor = callout.getAnchorPoint();

        // Get the end offset coord only. The callout offset is taken from the 
        // callout.
        PointXY offset = new Coord(callout.getOffsetX(), callout.getOffsetY());

        // explicit transform
        if (callout.isAnchorRealWorldPosition()) {
            // real world to screen
            anchor = transformer.toScreen(anchor);
        }

        // get screen coordinates to render the label to
        double anchorX = anchor.getX();
        double anchorY = anchor.getY();

        // Get the font and set
        Font savedFont = g2d.getFont();
        AnnotationRenderer.setFont(g2d, ac);

        // Get the label width stored for this annotation
        double labelWidth = g2d.getFontMetrics().stringWidth(labelText);
        double textHeight = g2d.getFontMetrics().getHeight();

        // Draw the background shape in an appropriate colour in anti-aliased mode
        double margin = labelWidth * 0.1;
        double boxHeight = textHeight + 20;
        double boxWidth = labelWidth + (2.0 * margin);
        // Offsets are screen pixels added after the anchor is transformed, so the box keeps its
        // distance from the anchor at any zoom.
        double xOffset = callout.getOffsetX(), yOffset = callout.getOffsetY();

        RoundRectangle2D.Double box = new RoundRectangle2D.Double(anchorX - (labelWidth / 2.0) - margin + xOffset, anchorY - (boxHeight / 2.0) + yOffset,
                boxWidth, boxHeight, 10, 10);

        // Turn on anti-aliasing
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (!ac.getAuxiliaryAttributes().getAttributeValue("LABEL_COLOUR").equalsIgnoreCase("")) {
            String colStr = ac.getAuxiliaryAttributes().getAttributeValue("LABEL_COLOUR");
            Color c = new Color(Integer.parseInt(colStr));
            g2d.setPaint(c);
        } // set default
        else {
            g2d.setPaint(new Color(62, 128, 24));
        }

        // Draw the highlight if active
        if (activeLayer) {
            Color fillColour = g2d.getColor();
            g2d.setPaint(Color.ORANGE);
            g2d.setStroke(new BasicStroke(3));
            g2d.draw(box); // Draw the outline.
            g2d.setPaint(fillColour);
        }

        // Callouts always have pointers to their origin points
        Line2D.Double pointer = new Line2D.Double(anchorX, anchorY, box.getCenterX(), box.getCenterY());

        // Paint the label box. Note Color implements Paint
        java.awt.Color labelColour = g2d.getColor();
        if (!ac.getAuxiliaryAttributes().getAttributeValue("LABEL_COLOUR").equalsIgnoreCase("")) {
            int colour = Integer.parseInt(ac.getAuxiliaryAttributes().getAttributeValue("LABEL_COLOUR"));
            labelColour = new java.awt.Color(colour);
        }
        g2d.setPaint(labelColour);
        g2d.fill(box);

        // Paint the pointer to the label origin
        g2d.setStroke(new BasicStroke(3));
        // The pointer runs from the anchor to the box centre and is drawn after the box fill, so
        // it is not hidden by the box.
        g2d.draw(pointer);
        g2d.setStroke(new BasicStroke(1));

        // draw the text in useful colour
        // Turn anti-aliasing off again
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        Color labelTextColour = Color.white;
        if (!ac.getAuxiliaryAttributes().getAttributeValue("LABEL_TEXT_COLOUR").equalsIgnoreCase("")) {
            int colour = Integer.parseInt(ac.getAuxiliaryAttributes().getAttributeValue("LABEL_TEXT_COLOUR"));
            labelTextColour = new java.awt.Color(colour);
        }

        g2d.setPaint(labelTextColour);
        g2d.drawString(labelText,
                (int) (anchorX - (labelWidth / 2.0) + xOffset),
                (int) (anchorY + ((textHeight / 2.0) + yOffset - g2d.getFontMetrics().getDescent())));

        // Draw anchor points with green dots and border
        if (activeLayer) {
            Ellipse2D.Double dot = new Ellipse2D.Double(anchorX - 5, anchorY - 5, 10, 10);
            // This second handle marks the box centre, anchor plus offset, where the pointer ends.
            Ellipse2D.Double dot1 = new Ellipse2D.Double(anchorX + offset.getX() - 5, anchorY + offset.getY() - 5, 10, 10);

            g2d.setPaint(Color.GREEN);
            g2d.fill(dot);
            g2d.fill(dot1);
            g2d.setPaint(Color.BLACK);
            g2d.draw(dot);
            g2d.draw(dot1);
        }

        // resets font so that each annotation is rendered correctly
        g2d.setFont(savedFont);
    }

    /**
     * Renders the attribution data with the translation from Vector Graphics
     * export.
     *
     * @param picture the thing to render
     * @param g2d the context to render it to
     * @param transformer pixel transformer coordinate system transforms
     * @param activeLayer true if the active layer is being rendered
     * @param ac the annotation collection the picture belongs to
     * @param activeAnnotation the shape or annotation that is currently selected
     * by the user
     */
    private static void renderPicture(Picture picture, Graphics2D g2d, PixelTransformer transformer, boolean activeLayer, AnnotationCollection ac, Annotation activeAnnotation) {
        // null check
        if (picture == null || g2d == null || transformer == null) {
            return;
        }

        if (CSMManager.isCSMObject(picture)) {
            Phase phase = CSMManager.getSite().findPhaseForModelComponent(CSMManager.getCSMObject(picture));
            if (((!phase.areSourcesVisible()) && CSMManager.isSource(picture))
                    || (!phase.areReceptorsVisible() && CSMManager.isReceptor(picture))
                    || (!phase.arePathwaysVisible() && CSMManager.isPathway(picture))
                    || (!phase.areContaminantsVisible() && CSMManager.isContaminant(picture))) {
                return;
            }
        }

        // Unlike shapes and labels, a picture's anchor is always treated as real-world and
        // transformed below.
        PointXY anchor = picture.getAnchorPoint();

        // Get the font and set
        Font savedFont = g2d.getFont();
        AnnotationRenderer.setFont(g2d, ac);

        boolean graphicsLabel = false;
        if (ac.getAttrValue("GRAPHIC_LABELS").equalsIgnoreCase("true")) {
            graphicsLabel = true;
        }

        double scaleRatioX, scaleRatioY;
        scaleRatioX = picture.getScaleRatios()[0];
        scaleRatioY = picture.getScaleRatios()[1];

        // Only resize on zoom if zoom is active
        if (ac.getAttrValue("RESIZE_ON_ZOOM").equalsIgnoreCase("true")) {
            // With RESIZE_ON_ZOOM the stored ratios are multiplied by the panel scale, so the
            // picture grows with zoom.
            scaleRatioX = picture.getScaleRatios()[0] * transformer.getScale();
            scaleRatioY = picture.getScaleRatios()[1] * transformer.getScale();
        }

        // Transform the position of the picture to be rendered
        anchor = transformer.toScreen(anchor);

        // define the size of the bounding box for the picture   
        double originX = anchor.getX() - 50;
        // The graphic is laid out in a 100 x 100 box whose point (50, 50) sits on the anchor.
        double originY = anchor.getY() - 50;

        // define the right-hand side for th resize
        double resizeX = anchor.getX() + (50 * scaleRatioX);
        // The resize handle marks the corner of that box after scaling. For example, ratio 2 puts
        // it 100 px right of and below the anchor.
        double resizeY = anchor.getY() + (50 * scaleRatioY);

        if (picture.getVg() != null) {
            VectorGraphic graphic = picture.getVg();

            // translate the whole graphic to the origin so that scale will be independant of translation
            double transx = 0 - anchor.getX();
            double transy = 0 - anchor.getY();

            // get original transform from the g2 object
            AffineTransform orig = g2d.getTransform();

            // to 0,0
            AffineTransform trans = AffineTransform.getTranslateInstance(transx, transy);

            // set scale
            AffineTransform scale = AffineTransform.getScaleInstance(scaleRatioX, scaleRatioY);
            // Composed as translate back, scale, then translate to the origin, so scaling happens
            // about the anchor on top of the caller's transform.
            scale.concatenate(trans);
            trans = scale;

            // recover from origin
            scale = AffineTransform.getTranslateInstance(-transx, -transy);
            scale.concatenate(trans);
            trans = scale;

            // add the existing transformation
            scale = new AffineTransform(orig);
            scale.concatenate(trans);
            trans = scale;

            // transform using the scale
            g2d.setTransform(trans);

            // Rotate the drawing along a centre point
            int rot = 0;
            if (!picture.getAuxiliaryAttributes().getAttributeValue("ROTATION").equalsIgnoreCase("")) {
                // ROTATION here must be an integer string in degrees, applied about the anchor.
                rot = Integer.parseInt(picture.getAuxiliaryAttributes().getAttributeValue("ROTATION"));
            }

            // transform using rotation factors
            AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(rot), anchor.getX(), anchor.getY());
            g2d.transform(at);

            // render the vector graphic object if the vector graphic data was successfully loaded
            if (graphic.hasShapes()) {
                // Render each of the shapes in turn

                for (VectorGraphicShape vgs : graphic.getVectorGraphicShapes()) {

                    // Find the associated fill colour
                    Color fillC = Color.black;
                    String fillColourStr = vgs.getAttrValue("fill");
                    if (!fillColourStr.equals("") && graphic.getFillColours() != null
                            && graphic.getFillColours().containsKey(fillColourStr)) {
                        // An empty fill or stroke attribute means none: the element is then not
                        // filled or not stroked.
                        fillC = graphic.getFillColours().get(fillColourStr);
                    }

                    // Find the associated stroke details
                    Stroke s = g2d.getStroke();
                    Color strokeC = Color.black;
                    String strokeStr = vgs.getAttrValue("stroke");
                    if (!strokeStr.equals("") && graphic.getStrokes() != null) {
                        s = graphic.getStrokes().get(strokeStr);
                        if (graphic.getStrokeColours().containsKey(strokeStr)) {
                            strokeC = graphic.getStrokeColours().get(strokeStr);
                        }
                    }

                    // Set the stroke for this shape but store the original stroke for later
                    Stroke origStroke = g2d.getStroke();
                    g2d.setStroke(s);

                    // Draw the shape using the matching graphic element - if polygon then 
                    // carry out the transforms and anchor translations first
                    if (vgs.getShape() instanceof Polygon2D) {
                        // Build a path; a path is a series of points joined by lines
                        GeneralPath pol = new GeneralPath();
                        // Polygons are built in the same 100 x 100 box, offset by its top-left
                        // corner.
                        boolean firstPoint = true;
                        Polygon2D p2d = (Polygon2D) vgs.getShape();
                        for (Point2D.Double xy : p2d.getPoints()) {
                            // Add the first point by moving to it and then set First Point to false so that
                            // only the next point is added using a "LineTo"
                            if (firstPoint) {
                                // Move to a new point...origin being the top left corner of the image
                                pol.moveTo(originX + xy.x, originY + xy.y);
                                firstPoint = false;
                            } // ...then add any points beyond this first point
                            else {
                                pol.lineTo(originX + xy.x, originY + xy.y);
                            }
                        }

                        // close the path if not a line only object
                        if (!p2d.isLineOnly()) {
                            // Line-only polygons are neither closed nor filled.
                            pol.closePath();
                        }

                        // Draw the final set of points if it has been created
                        if (pol != null) {
                            // fill if not lineonly and the fill attribute has not been set to none
                            if (!p2d.isLineOnly() && !fillColourStr.equals("")) {
                                g2d.setColor(fillC);
                                g2d.fill(pol);
                            }

                            // stroke if the stroke colour has not been set to none
                            if (!strokeStr.equals("")) {
                                g2d.setColor(strokeC);
                                g2d.draw(pol);
                            }
                        }
                    } // ...then test for rectangle
                    else if (vgs.getShape() instanceof Rectangle2D.Double) {
                        // Anything that is neither a Polygon2D nor a Rectangle2D.Double falls to
                        // the last branch, which casts it to Ellipse2D.Double.
                        Rectangle2D bounds = vgs.getShape().getBounds2D();

                        // set the position
                        Rectangle2D rec = new Rectangle2D.Double(
                                bounds.getX() + originX,
                                bounds.getY() + originY,
                                bounds.getWidth(), bounds.getHeight());

                        // fill if the fill attribute has not been set to none
                        if (!fillColourStr.equals("")) {
                            g2d.setColor(fillC);
                            g2d.fill(rec);
                        }

                        // stroke if the stroke colour has not been set to none
                        if (!strokeStr.equals("")) {
                            g2d.setColor(strokeC);
                            g2d.draw(rec);
                        }
                    } // ...then just assume ellipse
                    else {
                        // Draw an ellipse...origin being the top left corner of the image
                        Ellipse2D ell = new Ellipse2D.Double(
                                vgs.getShape().getBounds2D().getX() + originX,
                                vgs.getShape().getBounds2D().getY() + originY,
                                ((Ellipse2D.Double) vgs.getShape()).width,
                                ((Ellipse2D.Double) vgs.getShape()).height);

                        // fill if the fill attribute has not been set to none
                        if (!fillColourStr.equals("")) {
                            g2d.setColor(fillC);
                            g2d.fill(ell);
                        }

                        // stroke if the stroke colour has not been set to none
                        if (!strokeStr.equals("")) {
                            g2d.setColor(strokeC);
                            g2d.draw(ell);
                        }

                    }

                    // Reset the original stroke
                    g2d.setStroke(origStroke);
                }
            }

            // Reset the original transform before carrying on with the rendering
            g2d.setTransform(orig);

            // Draw anchor point with green dot and border if this
            // is the active layer.
            g2d.setColor(Color.GREEN);
            // The handles are drawn after the original transform is back, so they are neither
            // scaled nor rotated. They and the name label appear only when the picture has a
            // vector graphic.
            if (activeLayer) {
                Ellipse2D.Double dot = new Ellipse2D.Double(anchor.getX() - 5, anchor.getY() - 5, 10, 10);
                g2d.fill(dot);
                g2d.setPaint(Color.BLACK);
                g2d.setStroke(new BasicStroke(2));
                g2d.draw(dot);
                g2d.setStroke(new BasicStroke(1));
            }

            // Draw resize point with white dot and border if this
            // is the active layer.
            g2d.setColor(Color.WHITE);
            if (activeLayer) {
                Ellipse2D.Double dot = new Ellipse2D.Double(resizeX - 5, resizeY - 5, 10, 10);
                g2d.fill(dot);
                g2d.setPaint(Color.BLACK);
                g2d.setStroke(new BasicStroke(2));
                g2d.draw(dot);
                g2d.setStroke(new BasicStroke(1));
            }

            // Draw the label if need be
            boolean isActiveAnnotation = activeAnnotation != null && activeAnnotation == picture;
            if (graphicsLabel || isActiveAnnotation) {
                // The label box spans the scaled 100 x 100 area, centred on the anchor. The name
                // is drawn 5 px above its top edge.
                double width = 2 * ((resizeX - anchor.getX()));
                double height = 2 * ((resizeY - anchor.getY()));

                // Draw box off-set from anchor point
                Rectangle2D.Double box = new Rectangle2D.Double(
                        anchor.getX() - width / 2, anchor.getY() - height / 2,
                        width, height);

                // Highlight if active and user has selected the annotation
                if (isActiveAnnotation) {
                    Composite originalComposite = g2d.getComposite();

                    // The selected picture gets a 20% green tint; selection is by reference
                    // equality.
                    AlphaComposite ac2 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);
                    g2d.setComposite(ac2);
                    g2d.setPaint(Color.GREEN);
                    g2d.fill(box);
                    g2d.setComposite(originalComposite);
                }

                // Render
                g2d.setPaint(Color.BLACK);

                // Render the name attribute
                String label = picture.getName();

                // try to set the name from the CSM attribute
                if (picture.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("CSM_HANDLE")) {
                    ModelComponent mc = CSMManager.getCSMObject(picture);
                    if (mc != null) {
                        label = mc.getName();
                    }
                }

                // measure the width for alignment
                double labelWidth = g2d.getFontMetrics().stringWidth(label);

                // Use minY so that the label will always be above the rectangle
                g2d.drawString(label, (int) (box.getCenterX() - labelWidth / 2),
                        (int) (box.getMinY() - 5.0d));
            }
        }

        // resets the font so that each annotation is rendered correctly
        g2d.setFont(savedFont);
    }

    /**
     * Renders the arrow object.
     *
     * @param arrow the object being rendered to the graphics context
     * @param g2d the graphics context to render this object to
     * @param transformer the pixel transformer object that allows the
     * transformation between real-world and screen coordinates
     * @param activeLayer true if this object is on the active layer
     * @param ac the annotation collection that the rendered arrow belongs to
     * @param activeAnnotation the annoation or shape that is currently selected
     * by the user
     */
    private static void renderArrow(Arrow arrow, Graphics2D g2d, PixelTransformer transformer, boolean activeLayer, AnnotationCollection ac, Annotation activeAnnotation) {
        // null check
        if (arrow == null || g2d == null || transformer == null) {
            return;
        }

        ModelComponent mc = null;
        if (arrow.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("CSM_HANDLE")) {
            mc = CSMManager.getCSMObject(arrow);
        }

        // Get the arrow label data
        String labelText = arrow.getText();

        // turn on anti-aliasing
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // set arrow colour - if arrow does not have a custom colour, use the annotation collection
        if (!arrow.getAttrValue("ARROW_COLOUR").equalsIgnoreCase("")) {
            String colStr = arrow.getAttrValue("ARROW_COLOUR");
            Color c = new Color(Integer.parseInt(colStr));
            g2d.setPaint(c);
        } // ...then system model component colour
        else if (mc != null) {
            Color c = CSMManager.getColour(mc, arrow);
            g2d.setPaint(c);
        } // ...then set to annotation collection
        else if (!ac.getAttrValue("ARROW_COLOUR").equalsIgnoreCase("")) {
            String colStr = ac.getAttrValue("ARROW_COLOUR");
            Color c = new Color(Integer.parseInt(colStr));
            g2d.setPaint(c);
        } // ...then black by default
        else {
            g2d.setPaint(Color.black);
        }

        // set the thickness of arrow - if arrow does not have a custom
        // thickness, use the annotation collection
        Stroke origStroke = g2d.getStroke();
        // The default stroke width is 5 px. The same value also lifts the label off the line
        // below.
        int width = 5;

        if (!arrow.getAttrValue("ARROW_WIDTH").equalsIgnoreCase("")) {
            String widthStr = arrow.getAttrValue("ARROW_WIDTH");
            width = Integer.parseInt(widthStr);

            Stroke s = new BasicStroke(width,
                    BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
            g2d.setStroke(s);
        } // ...then set to annotation collection
        else if (!ac.getAttrValue("ARROW_WIDTH").equalsIgnoreCase("")) {
            String widthStr = ac.getAttrValue("ARROW_WIDTH");
            width = Integer.parseInt(widthStr);

            Stroke s = new BasicStroke(width,
                    BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
            g2d.setStroke(s);
        } // ...then set default
        else {
            Stroke s = new BasicStroke(width,
                    BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
            g2d.setStroke(s);
        }

        // determine arrow fill by using arrow and annotation collection
        boolean open = false;
        // A non-empty arrow value decides, even if it is "false"; the collection is consulted only
        // when the arrow value is empty.
        if (!arrow.getAttrValue("ARROW_OPEN").equalsIgnoreCase("")) {
            if (arrow.getAttrValue("ARROW_OPEN").equalsIgnoreCase("true")) {
                open = true;
            }
        } // ...then set to annotation collection
        else if (!ac.getAttrValue("ARROW_OPEN").equalsIgnoreCase("")) {
            if (ac.getAttrValue("ARROW_OPEN").equalsIgnoreCase("true")) {
                open = true;
            }
        }

        // Get the start and end coordinates
        Coord startCoord = arrow.getStartCoord();
        Coord endCoord = arrow.getEndCoord();

        // do not render arrow if there are no start or end coordinates
        if (startCoord == null || endCoord == null) {
            return;
        }

        // transform the start and end coordinates into the screen
        // coordinate reference system
        PointXY startCoordP = transformer.toScreen(startCoord);
        PointXY endCoordP = transformer.toScreen(endCoord);
        Point2D.Double startCoordPixel = new Point2D.Double(startCoordP.getX(), startCoordP.getY());
        Point2D.Double endCoordPixel = new Point2D.Double(endCoordP.getX(), endCoordP.getY());

        // Render the line from which the arrow will be added to for rendering
        Line2D.Double line = new Line2D.Double(startCoordPixel, endCoordPixel);

        // Look to see if an arrow head length has been set in the arrow 
        // annotation
        // produces an arrow head that is 1/4 of the length by default
        double lineLength = PointLineUtils.lineLength2D(new Point2D.Double(line.x1, line.y1), new Point2D.Double(line.x2, line.y2));
        // The default head length is a quarter of the on-screen shaft length. For example, a 200
        // px arrow gets a 50 px head, so the head grows with zoom.
        double length = lineLength / 4;

        if (!arrow.getAttrValue("ARROW_HEAD_LENGTH").equalsIgnoreCase("")) {
            String lengthStr = arrow.getAttrValue("ARROW_HEAD_LENGTH");
            // An explicit head length is a whole number of pixels and does not change with zoom.
            length = Integer.parseInt(lengthStr);
        } // ...then set to annotation collection
        else if (!ac.getAttrValue("ARROW_HEAD_LENGTH").equalsIgnoreCase("")) {
            String lengthStr = ac.getAttrValue("ARROW_HEAD_LENGTH");
            length = Integer.parseInt(lengthStr);
        }

        // draw the Arrow using pre-defined draw arrow method
        AnnotationRenderer.drawArrow(g2d, line, lineLength, open, width, length);

        // Turn anti-aliasing off again
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        // Fetch fonts for rendering to the screen
        Font savedFont = g2d.getFont();
        AnnotationRenderer.setFont(g2d, ac);
        // The collection's font is applied first and the arrow's attributes second. The arrow
        // overrides only the attributes it sets and inherits the rest.
        AnnotationRenderer.setFont(g2d, arrow);

        // set text colour - if arrow does not have a custom colour, use the annotation collection
        Color labelTextColour = Color.BLACK;
        if (!arrow.getAttrValue("ARROW_TEXT_COLOUR").equalsIgnoreCase("")) {
            int colour = Integer.parseInt(arrow.getAttrValue("ARROW_TEXT_COLOUR"));
            labelTextColour = new java.awt.Color(colour);
        } // ...then set to annotation collection
        else if (!ac.getAttrValue("ARROW_TEXT_COLOUR").equalsIgnoreCase("")) {
            int colour = Integer.parseInt(ac.getAttrValue("ARROW_TEXT_COLOUR"));
            labelTextColour = new java.awt.Color(colour);
        }
        g2d.setPaint(labelTextColour);

        // Get the original transform for the arrow text
        AffineTransform atOrig = g2d.getTransform();

        // Rotate the calculated centre of the arrow by the calculated
        // angle for the arrow and any additional angle.
        int rot = 0;
        if (!arrow.getAuxiliaryAttributes().getAttributeValue("TEXT_ROTATION").equalsIgnoreCase("")) {
            rot = Integer.parseInt(arrow.getAuxiliaryAttributes().getAttributeValue("TEXT_ROTATION"));
        } else if (!ac.getAuxiliaryAttributes().getAttributeValue("TEXT_ROTATION").equalsIgnoreCase("")) {
            rot = Integer.parseInt(ac.getAuxiliaryAttributes().getAttributeValue("TEXT_ROTATION"));
        }

        // get the text origin
        PointXY anchor = arrow.getStartCoord();
        anchor = transformer.toScreen(anchor);

        // get the graphic label value for this annotated object
        boolean graphicsLabel = false;
        if (ac.getAttrValue("GRAPHIC_LABELS").equalsIgnoreCase("true")) {
            graphicsLabel = true;
        }

        // use the CSM name if this arrow has one and graphic labels are on
        if (mc != null) {
            if (graphicsLabel) {
                // The model component's name replaces the arrow text only when graphic labels are
                // on.
                labelText = mc.getName();
            }
        }

        // calc width of text on arrow, to centre the text along the arrow
        g2d.setPaint(labelTextColour);
        double labelWidth = g2d.getFontMetrics().stringWidth(labelText);
        // Centres the text along the arrow in its unrotated position, starting at the tail. For
        // example, a 200 px arrow with 60 px text starts 70 px along.
        double adjLen = (lineLength - labelWidth) / 2;
        double textStartX = line.x1 + adjLen;

        // apply default arrow rotation to text
        int arrowRot = (int) PointLineUtils.calcRotationAngleInDegreesSCREENCOORDS(line.getP1(), line.getP2()) - 90;
        double x = (line.x2 - line.x1) / 2;
        double y = (line.y2 - line.y1) / 2;
        Point2D.Double rotPoint = new Point2D.Double(line.x1 + x, line.y1 + y);

        // transform to apply rotation using rotation factors
        AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(arrowRot), anchor.getX(), anchor.getY());
        AffineTransform at1 = AffineTransform.getRotateInstance(Math.toRadians(rot), rotPoint.getX(), rotPoint.getY());
        // at is applied first, laying the text along the arrow about its start point.
        // TEXT_ROTATION, in degrees, then turns it about the arrow's midpoint.
        at1.concatenate(at);
        g2d.transform(at1);
        boolean textInsideLabel = false;
        if (arrow.getAttrValue("ARROW_TEXT_INSIDE").equalsIgnoreCase("true")) {
            textInsideLabel = true;
        } // ...then set to annotation collection
        else if (ac.getAttrValue("ARROW_TEXT_INSIDE").equalsIgnoreCase("true")) {
            textInsideLabel = true;
        }
        // draw the arrow text to along the arrow centre
        if (textInsideLabel) {
            // Inside mode puts the baseline 5 px below the line.
            g2d.drawString(labelText, (int) textStartX, (int) line.y1 + 5);
        } else {
            // Above the line, the baseline clears the half stroke plus 5 px. For example, width 5
            // gives y1 - 7, because width / 2 is integer division.
            g2d.drawString(labelText, (int) textStartX, (int) line.y1 - 5 - width / 2);
        }

        // resets font so that each annotation is rendered correctly
        g2d.setFont(savedFont);

        // restore the original transform value
        g2d.setTransform(atOrig);
        g2d.setStroke(origStroke);

        // Draw start and end anchor points with green dots and border if
        // this is the active layer.
        if (activeLayer) {
            // The endpoint handles are drawn after the transform is restored, so they sit on the
            // unrotated pixel endpoints.
            g2d.setColor(Color.GREEN);
            Ellipse2D.Double startDot = new Ellipse2D.Double(startCoordPixel.getX() - 5, startCoordPixel.getY() - 5, 10, 10);
            Ellipse2D.Double endDot = new Ellipse2D.Double(endCoordPixel.getX() - 5, endCoordPixel.getY() - 5, 10, 10);
            g2d.fill(startDot);
            g2d.fill(endDot);
            g2d.setPaint(Color.BLACK);
            g2d.draw(startDot);
            g2d.draw(endDot);
        }

    }

    /**
     * Draws an arrow onto the given graphics contexts using the line, length
     * calulated from the screen coorindates of the lines start and end
     * coordinates.
     *
     * @param g2d the graphics context
     * @param line the line
     * @param arrLength the length of the arrow (calc)
     * @param open true if open arrowhead
     * @param width the width of the line in pixels
     * @param headLength the length of the arrowhead
     */
    private static void drawArrow(Graphics2D g2d, Line2D.Double line, double arrLength, boolean open, double width, double headLength) {
        // Barb point array; the points themselves are recalculated below
        Point2D.Double[] barbPoints = PointLineUtils.getArrowHeadCoordinate(line.x1, line.y1, line.x2, line.y2, arrLength);

        // The barbs sit 40 degrees either side of the shaft, headLength back from the tip.
        double phi = Math.toRadians(40);
        double barb = headLength;
        Point2D.Double tip = new Point2D.Double(line.x2, line.y2);
        Point2D.Double tail = new Point2D.Double(line.x1, line.y1);

        double dy = tip.y - tail.y;
        double dx = tip.x - tail.x;
        double theta = Math.atan2(dy, dx);

        double x, y, rho = theta + phi;
        // The first pass uses theta + phi and the second theta - phi. For example, a left-to-right
        // horizontal arrow with head 20 gives barbs at (tip.x - 15.3, tip.y ∓ 12.9).
        for (int j = 0; j < 2; j++) {
            x = tip.x - barb * Math.cos(rho);
            y = tip.y - barb * Math.sin(rho);
            rho = theta - phi;
            barbPoints[j] = new Point2D.Double(x, y);
        }

        GeneralPath arrowHead = new GeneralPath();
        GeneralPath fullArrow = new GeneralPath();
        Point2D.Double arrP1 = barbPoints[0];
        Point2D.Double arrP2 = barbPoints[1];

        // pull back the line proportionaly by taking off 1/2 the line width
        if (open) {
            // Draw full arrow
            fullArrow.moveTo(arrP1.x, arrP1.y);
            fullArrow.lineTo(tip.x, tip.y);
            fullArrow.lineTo(arrP2.x, arrP2.y);

            // An open head draws its V through the true tip. The shaft is then pulled back half
            // its width, so the square cap, which extends half a width past the end, stops at the
            // tip.
            tip = AnnotationRenderer.pullArrowShaftBackByLineWidth(line, arrLength, width);
        } // calculate the intersection for the arrow head
        else {
            // Draw arrow head only
            arrowHead.moveTo(tip.x, tip.y);
            arrowHead.lineTo(arrP1.x, arrP1.y);
            arrowHead.lineTo(arrP2.x, arrP2.y);
            arrowHead.lineTo(tip.x, tip.y);

            /*
                 * Draw arrow line only from x1-px, y1-py to x2,y2. Where the
                 * value for px and yp are the half lengths of the arrowed point
                 * and the original line. The x2,y2 value is in the centre
                 * point of the follow arrow.
             */
            // Get the half length value for comparison
            Line2D.Double arrHeadLine = new Line2D.Double(arrP1, arrP2);
            // (-1, -1) marks no intersection. When the reported x is not positive, the shaft keeps
            // the original line end as its tip.
            Point2D.Double result = new Point2D.Double(-1, -1);
            PointLineUtils.lineLineIntersect2D(arrHeadLine,
                    line,
                    result);
            if (result.x > 0) {
                tip.x = result.x;
                tip.y = result.y;
            }

            // draw from the tip of the arrow head to the tail of the line
            Line2D.Double modLine = new Line2D.Double(tail, tip);
            // A closed head's shaft ends where the barb chord crosses the line. It is then pulled
            // back half its width so the square cap ends on the chord under the filled triangle.
            double modLineLength = PointLineUtils.lineLength2D(new Point2D.Double(modLine.x1, modLine.y1), new Point2D.Double(modLine.x2, modLine.y2));

            // pull in by 1/2 the width of the drawn line
            tip = AnnotationRenderer.pullArrowShaftBackByLineWidth(modLine, modLineLength, width);
        }

        // Draw in all cases from the tip of the line to the tail. Open or closed arrows require
        // to different lengths to be taken off the arrow shaft (hence the recalculation).
        fullArrow.moveTo(tip.x, tip.y);
        fullArrow.lineTo(tail.x, tail.y);

        // draw the line
        Line2D.Double arrowShaft = new Line2D.Double(tip, tail);

        // A closed head is filled and its shaft drawn separately. An open head draws barbs and
        // shaft together as one path.
        if (!open) {
            g2d.fill(arrowHead);
            g2d.draw(arrowShaft);
        } else {
            g2d.draw(fullArrow);
        }
    }

    /**
     * Apply the required affine transform to the Graphics2D object
     *
     * @param anchor the anchor point of the object to render
     * @param orig the original transform for the unmodified Graphics2D object
     * @param g2d the Graphics2D object to render to
     * @param transformer the pixel to real world coordinate system transformer
     * @param ac the annotation collection that this object belongs to
     * @return the scale ratio applied in the transform
     */
    private static double applyTransformation(PointXY anchor, AffineTransform orig, Graphics2D g2d, PixelTransformer transformer, AnnotationCollection ac) {

        // *FIND SCALE DIFFERENCE: This should be a normal translation, but we
        //  have to provide an ability to rescale aspect ratio changed objects to
        //  the new scale.
        // Scale - this changes from zoom to zoom original scale = the current scale
        AuxiliaryAttribute aa = ac.getAuxiliaryAttributes().getAuxiliaryAttribute("LAYER_SCALE");
        // LAYER_SCALE is recorded on first render as the current panel scale. Stored shape sizes
        // are then relative to that zoom.
        AuxiliaryAttribute rescale = ac.getAuxiliaryAttributes().getAuxiliaryAttribute("RESCALE");
        double panelScale = transformer.getScale();
        double layerScale;
        if (aa == null || aa.getValue() == null || aa.getValue().length() < 1) {
            ac.getAuxiliaryAttributes().setAttributeValue("LAYER_SCALE", Double.toString(panelScale));
        }
        layerScale = ac.getAuxiliaryAttributes().getAuxiliaryAttribute("LAYER_SCALE").getValueAsFloat();
        // The ratio between the current zoom and the recorded one. For example, a layer recorded
        // at 0.5 and now shown at 1.0 draws shapes twice as large.
        double scaleRatioForTransform = panelScale / layerScale;

        // * CHECK AND SCALE: Firstly scale up/down the shape widths and heights
        // *  only do this on RE-SCALE (actually at this point is a CHANGE-SCALE)
        // *  scaling feed back from surrogate image scaling...
        if (rescale != null
                && rescale.getValue() != null
                && rescale.getValue().length() > 1
                && rescale.getValue().equalsIgnoreCase("TRUE")) {
            // RESCALE = "TRUE" runs once: it is cleared to FALSE so later renders skip this block.
            rescale.setValue(null); // Don't run this again

            // Set the layer scale value to the current scale
            ac.getAuxiliaryAttributes().setAttributeValue("LAYER_SCALE", Double.toString(panelScale));
            ac.getAuxiliaryAttributes().setAttributeValue("RESCALE", "FALSE");

            // Find any shapes, and update the width and height for the current scale
            for (Annotation a : ac.getAnnotations()) {
                if (a instanceof Shape) {
                    // This bakes the current ratio into every shape's WIDTH and HEIGHT and resets
                    // LAYER_SCALE, leaving the on-screen size unchanged. For example, WIDTH 0.5 at
                    // ratio 2 becomes 1.0, and the ratio becomes 1. This changes the collection
                    // during rendering.
                    double w = Double.valueOf(a.getAuxiliaryAttributes().getAttributeValue("WIDTH"));
                    double h = Double.valueOf(a.getAuxiliaryAttributes().getAttributeValue("HEIGHT"));
                    a.getAuxiliaryAttributes().setAttributeValue("WIDTH", Double.toString(w * scaleRatioForTransform));
                    a.getAuxiliaryAttributes().setAttributeValue("HEIGHT", Double.toString(h * scaleRatioForTransform));
                }
            }

            // Reset layer scale
            layerScale = ac.getAuxiliaryAttributes().getAuxiliaryAttribute("LAYER_SCALE").getValueAsFloat();
            scaleRatioForTransform = panelScale / layerScale;
        }

        // stretch/translate these shapes based on zooom scaling factor
        AffineTransform scale = AffineTransform.getScaleInstance(scaleRatioForTransform, scaleRatioForTransform);

        // create the component transformation
        double tx = orig.getTranslateX();
        // Only the translation of the original transform is kept; any scale or rotation in it is
        // dropped, because the anchor is already in screen pixels.
        double ty = orig.getTranslateY();
        AffineTransform finalTransform = AffineTransform.getTranslateInstance(tx + anchor.getX(), ty + anchor.getY());
        finalTransform.concatenate(scale);

        // *TRANSFORM: Final screen transform
        g2d.setTransform(finalTransform);
        // Callers use this ratio to size handles and the settings button in screen pixels.
        return scaleRatioForTransform;
    }

    /**
     * Method that returns a new arrow tip
     *
     * @param line the arrow line, ending at the current tip
     * @param arrLength the length of the line
     * @param width the width of the drawn line
     * @return the tip pulled back along the line by half the line width
     */
    public static Point2D.Double pullArrowShaftBackByLineWidth(Line2D.Double line, double arrLength, double width) {
        // produce new tip coordinate based on proportion of the arrow length
        Point2D.Double newTip = new Point2D.Double();
        // Moves (x2, y2) toward (x1, y1) by width / 2. For example, (0,0)-(30,40), length 50,
        // width 6 gives ratios 0.6 and 0.8, and a new tip of (28.2, 37.6), which is 3 px back.
        // arrLength must be the line's length; a zero length gives 0/0 = NaN coordinates.
        double ratioX = Math.abs(line.x1 - line.x2) / arrLength;
        double ratioY = Math.abs(line.y1 - line.y2) / arrLength;

        if (line.x1 < line.x2) {
            newTip.x = line.x2 - ((width * ratioX) / 2);
        } else {
            newTip.x = line.x2 + ((width * ratioX) / 2);
        }

        if (line.y1 < line.y2) {
            newTip.y = line.y2 - ((width * ratioY) / 2);
        } else {
            newTip.y = line.y2 + ((width * ratioY) / 2);
        }

        return newTip;
    }

    /**
     * Set the font to be used
     *
     * @param g2d the graphics context
     * @param fa flexible attributed object
     */
    public static void setFont(Graphics2D g2d, FlexibleAttribution fa) {

        // Starts from the current font, so any attribute left empty keeps the font already on the
        // context.
        Font font = g2d.getFont();
        String fontName = font.getFontName();
        int size = font.getSize();
        int style = font.getStyle();

        if (!fa.getAuxiliaryAttributes().getAttributeValue("FONT").equalsIgnoreCase("")) {
            fontName = fa.getAuxiliaryAttributes().getAttributeValue("FONT");
        }

        if (!fa.getAuxiliaryAttributes().getAttributeValue("FONT_SIZE").equalsIgnoreCase("")) {
            size = Integer.parseInt(fa.getAuxiliaryAttributes().getAttributeValue("FONT_SIZE"));
        }

        // BOLDITALIC wins over BOLD, which wins over ITALIC. If none is "true", the current style
        // is kept.
        if (fa.getAuxiliaryAttributes().getAttributeValue("BOLDITALIC").equalsIgnoreCase("true")) {
            style = Font.BOLD | Font.ITALIC;
        } else if (fa.getAuxiliaryAttributes().getAttributeValue("BOLD").equalsIgnoreCase("true")) {
            style = Font.BOLD;
        } else if (fa.getAuxiliaryAttributes().getAttributeValue("ITALIC").equalsIgnoreCase("true")) {
            style = Font.ITALIC;
        }

        Font f = new Font(fontName, style, size);
        g2d.setFont(f);
    }

    /**
     * Returns the shape setting image for the annotation renderer
     *
     * @return the settings icon image
     */
    public static Image getSettingImage() {
        return settingsIcon;
    }

    /**
     * Sets the shape setting image for the annotation renderer
     *
     * @param settingImage the settings icon image
     */
    public static void setSettingImage(Image settingImage) {
        AnnotationRenderer.settingsIcon = settingImage;
    }
}
