/*
 * Draws a grid with one row per source or contaminant of a phase and one column per receptor of
 * that phase, each cell listing the pathways CSMManager reports for that pair, with free text
 * labels the user can add, move, edit and remove. The constructor and auto() rebuild the row and
 * column lists from the site and reset sizes and labels. paintComponent then draws the top header,
 * side header, cells and labels in that order. mouseMoved picks the column edge, row edge, label
 * or label arrow under the pointer, and mouseDragged resizes or moves whatever was picked.
 * rowHeights and columnWidths match from and to by index, and the popup menus measure new text
 * with the Graphics saved by the last paint.
 */
package ogms.uicomponents.csm;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.Label;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.Source;

public class MatrixDiagramPanel extends JPanel implements MouseMotionListener,MouseListener{
    
    /**
     * Owner window, used here only as the parent of the text input dialogs.
     */
    private MatrixDiagramWindow parentWindow;
	
    /**
     * Compared with CSMManager.DIAGRAM_TYPE_CVP to choose contaminants or sources as rows, and
     * passed to getDiagramTypeLabel for the title.
     */
    private int diagramType;
    
    private Phase phase;
    
    /**
     * Row components, refilled by buildModel; rowHeights holds one height for each entry at the
     * same index.
     */
    private List<ModelComponent> from;
    
    /**
     * Column components, filled only with receptors, which is what lets deducePathways cast each
     * one to Receptor.
     */
    private List<ModelComponent> to;
    
    /**
     * Layout sizes in pixels. The first cell's corner is (xMargin+sideHeaderWidth,
     * yMargin+topHeaderHeight), which is (150, 120) with these values. topHeaderHeight includes
     * the 25-pixel title strip, so column name boxes are 70-25 = 45 tall. sideHeaderWidth is grown
     * by renderSideHeader and never shrinks.
     */
    private int xMargin=50;
    private int yMargin=50;
    private int sideHeaderWidth=100;
    private int defaultColumnWidth = (150-25);
    private int topHeaderHeight = (120-50);
    private int defaultRowHeight = 50;
    private int topHeaderTitleHeight = 25;
    private int sideHeaderTitleWidth = 25;
    
    /**
     * Row heights in pixels; only row edge drags change them after init, by the drag distance with
     * nothing clamping the result.
     */
    private List<Integer> rowHeights;
    
    private List<Integer> columnWidths;
    
    private List<Rectangle2D.Double> matrixBoxes;
    
    /**
     * Labels drawn over the grid, including the title label added on the first paint; init
     * replaces the list, dropping every label.
     */
    private Collection<Label> labels;
    
    /**
     * Index of the column whose right edge is under the pointer, or -1; set by mouseMoved and read
     * by mouseDragged to resize that column. activeRowIndex does the same for row bottom edges.
     */
    private int activeColumnIndex=-1;
    private int activeRowIndex=-1;
    
    /**
     * Position of the press or of the previous drag event, so each drag step moves by the distance
     * since the last event; null until the first press.
     */
    private Point prevMouse;
    
    /**
     * True from init until the end of the next paint; renderTopHeader widens columns to fit their
     * names only while it holds.
     */
    private boolean init=true;
    
    private boolean titleLabelInitialized=false;
    
    /**
     * Label whose text box is under the pointer: dragging moves its text, and a right click opens
     * the label menu. activeLabelArrow is a label whose arrow handle, but not its box, is under
     * the pointer; dragging moves the arrow tip.
     */
    private Label activeLabel;
    private Label activeLabelArrow;
    
    /**
     * Graphics from the last paintComponent, kept so menu actions can measure new text; it ends
     * each paint set to the bold font the labels are drawn in.
     */
    private Graphics2D graphics;
    
	private MatrixDiagramPanel(MatrixDiagramWindow parent,int type,Phase selectedPhase)
	{
	    parentWindow=parent;
	    diagramType=type;
	    phase=selectedPhase;
	    // The lists must exist before init, because buildModel clears and refills them in place.
	    from = new ArrayList<ModelComponent>();
	    to = new ArrayList<ModelComponent>();
	    addMouseListener(this);
	    addMouseMotionListener(this);
	    init();
	}
	
	public static MatrixDiagramPanel newInstance(MatrixDiagramWindow matrixDiagramWindow,int diagramType,Phase p)
	{
	    return new MatrixDiagramPanel(matrixDiagramWindow,diagramType,p);
	}
	
	/**
	 * Rebuilds rows and columns from the current site data and resets all widths, heights and
	 * labels, so labels the user added are discarded.
	 */
	public void auto(){
	    init();
        refresh();
	}
	
	/**
	 * buildModel must run first, because the default size lists get one entry per component in
	 * from and to.
	 */
	private void init(){
	    buildModel();
        setDefaultColumnWidths();
        setDefaultRowHeights();
        labels = new ArrayList<Label>();
        titleLabelInitialized=false;
        init=true;
	}
	
	private void buildModel(){
	    to.clear();
        from.clear();
        // Columns are always the phase's receptors; only the row kind depends on diagramType.
        to.addAll(CSMManager.getSite().getReceptorsByPhase(phase));
        // diagram type 5: contaminants against receptors
        if(diagramType==CSMManager.DIAGRAM_TYPE_CVP){
            from.addAll(CSMManager.getSite().getContaminantsByPhase(phase));
        }else{
            from.addAll(CSMManager.getSite().getSourcesByPhase(phase));
        }
	}
	
	/**
	 * Gives each receptor the 125-pixel default; the first paint after init widens any column
	 * whose name does not fit.
	 */
	private void setDefaultColumnWidths(){
	    columnWidths = new ArrayList<Integer>();
        for(ModelComponent mc:to){
            int w = defaultColumnWidth;
            columnWidths.add(w);
        }
	}
	
	/**
	 * Gives each row the 50-pixel default; nothing widens or heightens rows automatically.
	 */
	private void setDefaultRowHeights(){
	    rowHeights = new ArrayList<Integer>();
        for(ModelComponent mc:from){
            int h = defaultRowHeight;
            rowHeights.add(h);
        }
	}

	public void paintComponent(Graphics g){
	    
	    Graphics2D g2d = (Graphics2D)g;
	    this.graphics = g2d;
	    
	    Font f = g2d.getFont();
	    Font bf = f.deriveFont(Font.BOLD);
	    
	    // The whole area is filled white here rather than left to the superclass.
	    Rectangle2D.Double bg = new Rectangle2D.Double(0,0,getWidth(),getHeight());
	    g2d.setPaint(Color.WHITE);
	    g2d.fill(bg);
	    g2d.setPaint(Color.BLACK);
	    
	    // The title label is built here rather than in init because its width needs font metrics
	    // from a live Graphics. init() clears the flag along with the labels, so the title is added
	    // again after auto().
	    if(!titleLabelInitialized){
	        titleLabelInitialized=true;
	        Label titleLabel = Label.newInstance(phase.getName()+": Matrix Diagram ["
	                +CSMManager.getDiagramTypeLabel(diagramType)+"]");
	        titleLabel.setX(10);
	        titleLabel.setY(20);
	        int sw = g2d.getFontMetrics().stringWidth(titleLabel.getText());
	        titleLabel.setW(sw);
	        titleLabel.setH(g2d.getFontMetrics().getAscent());
	        labels.add(titleLabel);
	    }
	    System.out.println("Drawing "+from.size()+" c/s");
	    // Headers and labels use the bold form of the current font, and cell text the plain form.
	    g2d.setFont(bf);
	    renderTopHeader(g2d);
	    g2d.setFont(bf);
	    // renderSideHeader may widen sideHeaderWidth in this paint, and renderMatrix then places
	    // cells with the new width.
	    renderSideHeader(g2d);
	    g2d.setFont(f);
	    renderMatrix(g2d);
	    g2d.setFont(bf);
	    renderLabels(g2d);

	    // Ends the column widening pass described in renderTopHeader.
	    init=false;
	}
	
	/**
	 * Draws each label's text with its baseline at (x, y) in its own colour, or in blue with a
	 * blue box while it is hovered. For labels with an arrow, it draws an antialiased line from
	 * the arrow point to the nearest of the four corners the label reports. Comparisons are
	 * strict, so on a tie the top-left corner is kept. For example, with the arrow at (0,100) and
	 * the box from (50,60) to (150,80), the bottom-left (50,80) is about 53.9 away and top-left
	 * about 64.0, so the bottom-left corner is used.
	 */
	private void renderLabels(Graphics2D g2d){
	    // The hints are saved so that antialiasing is switched on only while the arrow line is
	    // drawn.
	    RenderingHints defaultHints = g2d.getRenderingHints();
	    RenderingHints antiAlias = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
	    for(Label label:labels){
    	    g2d.setPaint(label.getColour());
    	    g2d.setStroke(new BasicStroke(2));
    	    if(label==activeLabel){
    	        g2d.setPaint(Color.BLUE);
    	        g2d.draw(label.getBox());
    	    }
    	    g2d.drawString(label.getText(),(int)label.getX(),(int)label.getY());
    	    if(label.hasArrow()){
        	    Point2D arrowPt = new Point2D.Double(label.getArrowX(),label.getArrowY());
        	    Point2D p1 = label.getTopLeft();
        	    Point2D p2 = label.getBottomLeft();
        	    Point2D p3 = label.getTopRight();
        	    Point2D p4 = label.getBottomRight();
        	    Point2D closestPoint = p1;
        	    double p1Dist = arrowPt.distance(p1);
        	    double p2Dist = arrowPt.distance(p2);
        	    double p3Dist = arrowPt.distance(p3);
        	    double p4Dist = arrowPt.distance(p4);
        	    if(p2Dist<p1Dist&&p2Dist<p3Dist&&p2Dist<p4Dist){
        	        closestPoint = p2;
        	    }else if(p3Dist<p1Dist&&p3Dist<p2Dist&&p3Dist<p4Dist){
        	        closestPoint = p3;
        	    }else if(p4Dist<p1Dist&&p4Dist<p2Dist&&p4Dist<p3Dist){
        	        closestPoint = p4;
        	    }
        	    Line2D.Double arrow = new Line2D.Double(label.getArrowX(),label.getArrowY(),
        	            closestPoint.getX(),closestPoint.getY());
        	    // The arrow handle box is filled only when the label or its arrow is hovered, so
        	    // handles are otherwise invisible.
        	    if(label==activeLabel||label==activeLabelArrow){
            	    g2d.setPaint(Color.BLUE);
                    g2d.fill(label.getArrowBox());
        	    }
        	    g2d.setRenderingHints(antiAlias);
        	    g2d.draw(arrow);
        	    g2d.setRenderingHints(defaultHints);
        	    g2d.setPaint(Color.BLACK);
    	    }
	    }
	}
	
	/**
	 * Sizes and draws the row name column, then the rotated title strip to its left.
	 */
	private void renderSideHeader(Graphics2D g2d){
	    String typeLabel = "Inputs";
	    boolean typeLabelChecked=false;
	    // Each row component is checked in turn, so the last Source or Contaminant decides the
	    // title; with neither, or with no rows, it stays "Inputs".
	    for(ModelComponent mc: from){
	        if(!typeLabelChecked){
	            if(mc instanceof Source){
	                typeLabel = "SOURCES";
	            }else if(mc instanceof Contaminant){
	                typeLabel = "CONTAMINANTS";
	            }
	        }
	        int sw = g2d.getFontMetrics().stringWidth(mc.getName())+10;
	        // Widens the name column to the widest name plus 10 pixels. For example, a name 140
	        // wide gives sw 150, which exceeds 100-25 = 75, so sideHeaderWidth becomes 175. The
	        // value persists across paints and auto().
	        if((sideHeaderWidth-sideHeaderTitleWidth)<sw){
	            sideHeaderWidth = sw + sideHeaderTitleWidth;
	        }
	    }
	    
	    int offset = 0;
        int rowTracker = 0;
        int totalHeight = 0;
	    // Stacks the row name boxes down from yMargin+topHeaderHeight, each as tall as its stored
	    // height.
	    for(ModelComponent mc: from){
	        int rowHeight = rowHeights.get(rowTracker);
	        totalHeight+=rowHeight;
	        Rectangle2D.Double box = 
	            new Rectangle2D.Double(xMargin+sideHeaderTitleWidth,yMargin+topHeaderHeight+offset,
	                    sideHeaderWidth-sideHeaderTitleWidth, rowHeight);
            g2d.setPaint(new Color(181,211,231)); 
            
            boolean active = getActiveRowIndex()!=-1&&getActiveRowIndex()==rowTracker; 
            
            // The row being resized is drawn white with a small downward triangle at its bottom
            // centre, marking the edge a drag will move.
            if(active){
                g2d.setPaint(Color.WHITE);
            }
            
            g2d.fill(box);
            
            if(active){
                g2d.setPaint(Color.BLACK);
                GeneralPath arrow = new GeneralPath();
                arrow.moveTo(box.getCenterX(),box.getMaxY()-2);
                arrow.lineTo(box.getCenterX()-5,box.getMaxY()-7);
                arrow.lineTo(box.getCenterX()+5,box.getMaxY()-7);
                arrow.closePath();
                g2d.fill(arrow);
            }
            
            g2d.setPaint(Color.WHITE);
            g2d.setStroke(new BasicStroke(2));
            g2d.draw(box);
            g2d.setStroke(new BasicStroke(1));
            g2d.setPaint(Color.BLACK);
            String label = mc.getName();
            int sw = g2d.getFontMetrics().stringWidth(label);
            // Centres the text horizontally; adding half the ascent to the centre y places the
            // baseline so the glyphs sit about mid-box.
            g2d.drawString(label,(int)(box.getCenterX()-(sw/2)),
                    (int)(box.getCenterY()+(g2d.getFontMetrics().getAscent()/2)));
            offset+=rowHeight;
            rowTracker++;
	    }	    
	    // inputs/outputs label
	    if(sideHeaderTitleWidth>0){
    	    Rectangle2D.Double box = 
    	        new Rectangle2D.Double(xMargin,yMargin+topHeaderHeight,sideHeaderTitleWidth, 
    	                totalHeight);
            g2d.setPaint(new Color(181,211,231));    
            g2d.fill(box);
            
            g2d.setPaint(Color.WHITE);
            g2d.setStroke(new BasicStroke(2));
            g2d.draw(box);
            g2d.setStroke(new BasicStroke(1));
            g2d.setPaint(Color.BLACK);
            
            // The rotation by 270 degrees about the strip centre makes the text read bottom to
            // top; restoring the saved transform keeps it from affecting later drawing.
            AffineTransform origAT = g2d.getTransform();
            
            AffineTransform at;
            at = AffineTransform.getRotateInstance(Math.toRadians(270),box.getCenterX(),
                    box.getCenterY());
            
            g2d.transform(at);
            int sw = g2d.getFontMetrics().stringWidth(typeLabel);
            
            g2d.drawString(typeLabel, (int)(box.getCenterX()-(sw/2)),(int)box.getCenterY());
            
            g2d.setTransform(origAT);
            
	    }
	}
	
	/**
	 * Draws the receptor name boxes left to right from xMargin+sideHeaderWidth, then the
	 * "RECEPTORS" strip above them spanning their total width.
	 */
	private void renderTopHeader(Graphics2D g2d){
	    int offset = 0;
	    int columnTracker = 0;
	    int totalWidth = 0;
	    for(ModelComponent mc: to){
	        int columnWidth = columnWidths.get(columnTracker);
	        // Columns are widened to fit their names only while init is true. That holds from
	        // construction or auto() until the end of the next paint, so in between only dragging
	        // changes widths.
	        if(init){
    	        int sw = g2d.getFontMetrics().stringWidth(mc.getName())+10;
    	        // For example, a name 140 wide gives sw 150, above the 125 default, so the column
    	        // becomes 150 and is stored for later paints and hit tests.
    	        if(columnWidth<sw){
    	            columnWidth = sw;
    	            columnWidths.set(columnTracker,columnWidth);
    	        }
	        }
	        totalWidth+=columnWidth;
	        Rectangle2D.Double box = 
	            new Rectangle2D.Double(xMargin+sideHeaderWidth+offset,
	                    yMargin+topHeaderTitleHeight,
	                    columnWidth,(topHeaderHeight-topHeaderTitleHeight));
            g2d.setPaint(new Color(181,211,231));    

            boolean active = getActiveColumnIndex()!=-1&&getActiveColumnIndex()==columnTracker; 
            
            // The column being resized is drawn white with a right-pointing triangle at its right
            // edge, marking the edge a drag will move.
            if(active){
                g2d.setPaint(Color.WHITE);
            }
            
            g2d.fill(box);
            
            if(active){
                g2d.setPaint(Color.BLACK);
                GeneralPath arrow = new GeneralPath();
                arrow.moveTo(box.getMaxX()-2,box.getCenterY());
                arrow.lineTo(box.getMaxX()-7,box.getCenterY()-5);
                arrow.lineTo(box.getMaxX()-7,box.getCenterY()+5);
                arrow.closePath();
                g2d.fill(arrow);
            }
            
            g2d.setPaint(Color.WHITE);
            g2d.setStroke(new BasicStroke(2));
            g2d.draw(box);
            g2d.setStroke(new BasicStroke(1));
            g2d.setPaint(Color.BLACK);
            String label = mc.getName();
            int sw = g2d.getFontMetrics().stringWidth(label);
            g2d.drawString(label,(int)(box.getCenterX()-(sw/2)),
                    (int)(box.getCenterY()+(g2d.getFontMetrics().getAscent()/2)));
            offset+=columnWidth;
            columnTracker++;
	    }
	    
        // receptors label
        if(topHeaderTitleHeight > 0){
    	    Rectangle2D.Double box = 
    	        new Rectangle2D.Double(xMargin+sideHeaderWidth,yMargin,totalWidth, topHeaderTitleHeight);
            g2d.setPaint(new Color(181,211,231));    
            g2d.fill(box);
            
            g2d.setPaint(Color.WHITE);
            g2d.setStroke(new BasicStroke(2));
            g2d.draw(box);
            g2d.setStroke(new BasicStroke(1));
            g2d.setPaint(Color.BLACK);
            
            String typeLabel = "RECEPTORS";
            int sw = g2d.getFontMetrics().stringWidth(typeLabel);
            // The baseline is put at the box centre, so this text sits in the upper half of the
            // strip.
            g2d.drawString(typeLabel,(int)(box.getCenterX()-(sw/2)),(int)(box.getCenterY()));
        }
	}
	
	
    /**
     * Walks rows and columns in the same order as the size lists and fills each cell from the
     * current widths and heights. The cell text joins pathway names with ", " and keeps a trailing
     * separator, so pathways A and B show "A, B, ". Cells with a pathway are tan and cells without
     * one are grey. Text is not clipped to its cell.
     */
    private void renderMatrix(Graphics2D g2d){
        int yOffset = 0;
        int rowTracker = 0;
        for(ModelComponent rowObj:from){
            int rowHeight = rowHeights.get(rowTracker);
            int xOffset = 0;
            int columnTracker = 0;
            for(ModelComponent columnObj:to){
                int columnWidth = columnWidths.get(columnTracker);
                Set<ModelComponent> pathways=deducePathways(rowObj,columnObj);
                String labelStr = "";
                for(ModelComponent mc:pathways){
                    labelStr += mc.getName()+", ";
                }
                Rectangle2D.Double box = 
                    new Rectangle2D.Double(xMargin+sideHeaderWidth+xOffset,
                            yMargin+topHeaderHeight+yOffset, columnWidth, rowHeight);
                g2d.setPaint(new Color(240,216,168));
                if(pathways.isEmpty()){
                    g2d.setPaint(new Color(225,225,225));
                }
                g2d.fill(box);
                g2d.setPaint(Color.WHITE);
                g2d.setStroke(new BasicStroke(2));
                g2d.draw(box);
                g2d.setStroke(new BasicStroke(1));
                g2d.setPaint(Color.BLACK);
                
                g2d.drawString(labelStr, (int)box.getMinX()+5, (int)box.getCenterY());
                xOffset+=columnWidth;
                columnTracker++;
            }
            yOffset+=rowHeight;
            rowTracker++;
        }
    }
    
    private Set<ModelComponent> deducePathways(ModelComponent rowObj,ModelComponent columnObj){
        // The cast relies on every column coming from getReceptorsByPhase.
        return CSMManager.getPathways(rowObj,(Receptor)columnObj);
    }


	public void mouseClicked(MouseEvent e) {
	    // On a right click, the hover state from the last mouseMoved decides the menu: the label
	    // menu over a label's box, otherwise the whitespace menu, which includes a hovered arrow
	    // handle.
	    if(e.getButton()==MouseEvent.BUTTON3){
    	    if(activeLabel!=null){
    	        showLabelMenu(e);
    	    }else{
    	        showWhitespaceMenu(e);
    	    }
	    }
	}


	public void mouseEntered(MouseEvent e) {
	}


	public void mouseExited(MouseEvent e) {
	}


	public void mousePressed(MouseEvent e) {
	    // Sets the origin for the drag that may follow.
	    prevMouse=e.getPoint();
	}


	public void mouseReleased(MouseEvent e) {
	}


	/**
	 * Applies the movement since the last event to exactly one target, checked in this order:
	 * hovered column edge, row edge, label text, then label arrow. mouseMoved does not fire while
	 * a button is held, so the target picked before the press stays fixed for the whole drag. For
	 * example, dragging a 125-wide column edge 30 pixels right makes it 155, with the stored value
	 * cast to int.
	 */
	public void mouseDragged(MouseEvent e) {
	    if(prevMouse==null){
	        return;
	    }
	    double xTrans=e.getX()-prevMouse.getX();
	    double yTrans=e.getY()-prevMouse.getY();
	    if(getActiveColumnIndex()!=-1){
	        int colWidth = columnWidths.get(getActiveColumnIndex());
	        columnWidths.set(getActiveColumnIndex(),(int)(colWidth+xTrans));
	    }else if(getActiveRowIndex()!=-1){
	        int rowHeight = rowHeights.get(getActiveRowIndex());
	        rowHeights.set(getActiveRowIndex(),(int)(rowHeight+yTrans));
	    }else{
	        if(activeLabel!=null){
	            activeLabel.setX(activeLabel.getX()+xTrans);
	            activeLabel.setY(activeLabel.getY()+yTrans);
	        }else if(activeLabelArrow!=null){
	            activeLabelArrow.setArrowX(activeLabelArrow.getArrowX()+xTrans);
	            activeLabelArrow.setArrowY(activeLabelArrow.getArrowY()+yTrans);
	        }
	    }
        refresh();
	    prevMouse=new Point(e.getX(),e.getY());
	}


	/**
	 * Clears all hover state, then hit-tests again against the current layout.
	 */
	public void mouseMoved(MouseEvent e) {
	    System.out.println("Mouse moved");
	    activeLabel=null;
	    activeLabelArrow=null;
	    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    if(getActiveColumnIndex()!=-1||getActiveRowIndex()!=-1){
	        refresh();
	    }
	    setActiveColumnIndex(-1);
	    setActiveRowIndex(-1);
        int mx = e.getX();
        int my = e.getY();
        int offset=0;
        int i=0;
        // Column i's right edge lies at xMargin+sideHeaderWidth plus the widths of columns 0..i.
        // It counts when the pointer is within 2 pixels of it and vertically inside the name row.
        // With defaults, column 0's edge is at x 275, so x 273 to 277 with y 76 to 119 selects it.
        // A later match replaces an earlier one.
        for(Integer col:columnWidths){
            int colX=col+offset+xMargin+sideHeaderWidth;
            int dx=Math.abs(colX-mx);
            if(dx<3){
                if(my>yMargin+topHeaderTitleHeight&&my<yMargin+topHeaderHeight){
                    setActiveColumnIndex(i);
                    setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                }
            }
            offset+=col;
            i++;
        }
        
        int roffset=0;
        int ri=0;
        // Row edges are tested the same way: each bottom edge is measured from
        // yMargin+topHeaderHeight, and the pointer must be horizontally inside the row name boxes.
        for(Integer row:rowHeights){
            int rowY=row+roffset+yMargin+topHeaderHeight;
            int dx=Math.abs(rowY-my);
            if(dx<3){
                if(mx>xMargin+sideHeaderTitleWidth&&mx<xMargin+sideHeaderWidth){
                    setActiveRowIndex(ri);
                    setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
                }
            }
            roffset+=row;
            ri++;
        }
        // The last matching label in the list wins, and a label's arrow handle is tested only when
        // its text box is not under the pointer.
        for(Label label:labels){
            if(label.getBox().contains(e.getPoint())){
                activeLabel=label;
            }else if(label.hasArrow()&&label.getArrowBox().contains(e.getPoint())){
                activeLabelArrow=label;
            }
        }
        refresh();
	}


    /**
     * Renders the whole component at its current size into an RGB image. This runs paintComponent,
     * so graphics then refers to the image's Graphics.
     */
    public BufferedImage toImage() {
        BufferedImage im = new BufferedImage(getWidth(),
                getHeight(),
                BufferedImage.TYPE_INT_RGB);
        this.paint(im.getGraphics());
        return im;
    }


    public int getActiveColumnIndex() {
        return activeColumnIndex;
    }


    public void setActiveColumnIndex(int activeColumnIndex) {
        this.activeColumnIndex = activeColumnIndex;
        System.out.println("Set active column index to "+activeColumnIndex);
    }


    public int getActiveRowIndex() {
        return activeRowIndex;
    }


    public void setActiveRowIndex(int activeRowIndex) {
        this.activeRowIndex = activeRowIndex;
    }

    /**
     * Revalidates layout, then schedules a repaint rather than drawing at once.
     */
    private void refresh(){
        validate();
        repaint();
    }
    

    /**
     * Both items ask for text, and cancelled or blank input adds nothing. A plain label has its
     * baseline start at the click point. An arrow label puts the arrow tip at the click and the
     * text 50 pixels right and down. Neither item repaints, so the new label appears on the next
     * repaint, such as the next mouse move.
     */
    private void showWhitespaceMenu(MouseEvent me){
        JPopupMenu pm = new JPopupMenu();
        JMenuItem item1 = new JMenuItem("Add Label");
        item1.setToolTipText("Add a label to the diagram");
        item1.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                String s = JOptionPane.showInputDialog(parentWindow,"Label","Enter label text",
                        JOptionPane.QUESTION_MESSAGE);
                if(s!=null&&s.trim().length()>0){
                    Label label = Label.newInstance(s);
                    label.setX(me.getX());
                    label.setY(me.getY());
                    // Width and height come from the Graphics saved by the last paint, and are the
                    // box that hover tests use.
                    int sw = graphics.getFontMetrics().stringWidth(label.getText());
                    label.setW(sw);
                    label.setH(graphics.getFontMetrics().getAscent());
                    labels.add(label);
                }
            }
        });
        pm.add(item1);

        JMenuItem item2 = new JMenuItem("Add Arrow Label");
        item2.setToolTipText("Add a label to the diagram");
        item2.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                String s = JOptionPane.showInputDialog(parentWindow,"Label","Enter label text",
                        JOptionPane.QUESTION_MESSAGE);
                if(s!=null&&s.trim().length()>0){
                    Label label = Label.newInstance(s);
                    label.setArrowX(me.getX());
                    label.setArrowY(me.getY());
                    label.setX(me.getX()+50);
                    label.setY(me.getY()+50);
                    int sw = graphics.getFontMetrics().stringWidth(label.getText());
                    label.setW(sw);
                    label.setH(graphics.getFontMetrics().getAscent());
                    labels.add(label);
                }
            }
        });
        pm.add(item2);
        pm.show(this,me.getX(),me.getY());
    }
    
    /**
     * Offers editing or removal of the label that was hovered when the right click arrived.
     */
    private void showLabelMenu(MouseEvent me){
        JPopupMenu pm = new JPopupMenu();
        final Label target = activeLabel;
        JMenuItem item1 = new JMenuItem("Edit Label");
        item1.setToolTipText("Change the label text");
        item1.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                String s = JOptionPane.showInputDialog(parentWindow,"Label","Enter label text",
                        JOptionPane.QUESTION_MESSAGE);
                if(s!=null&&s.trim().length()>0){
                    // Uses the label that was active when the menu opened, since later mouse
                    // moves clear activeLabel.
                    target.setText(s);
                    // The box size is measured again so hover tests match the new text.
                    int sw = graphics.getFontMetrics().stringWidth(target.getText());
                    target.setW(sw);
                    target.setH(graphics.getFontMetrics().getAscent());
                    repaint();
                }
            }
        });
        pm.add(item1);

        JMenuItem item2 = new JMenuItem("Remove Label");
        item2.setToolTipText("Remove this label");
        item2.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Removal uses list equality on the captured label; the panel repaints so it
                // disappears at once.
                labels.remove(target);
                repaint();
            }
        });
        pm.add(item2);
        
        pm.show(this,me.getX(),me.getY());
    }
}
