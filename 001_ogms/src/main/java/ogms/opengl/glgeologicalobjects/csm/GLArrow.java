package ogms.opengl.glgeologicalobjects.csm;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.light.GLMaterial;
import ogms.opengl.shapes.GLVector;
import ogms.opengl.shapes.GLVertex;

import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Arrow drawn as a line from the annotation position to endCoord, plus two head strokes.
 */
public class GLArrow extends GLAnnotation {
    private GLVertex endCoord;
    private GLVertex topArrowPoint;
    private GLVertex bottomArrowPoint;
    private GLMaterial lightMaterial;
    private float headLengthRatio; //the head length as a ratio of the whole annotation
    private float headAngleDegrees; //internal angle of the arrow head in degrees
    

    public GLArrow(Arrow arrow) {
        super(arrow);
        this.endCoord = getEndCoord(arrow);

        // Expected to be a packed RGB integer written in decimal. Any other text makes parseInt
        // throw.
        String col = arrow.getAttrValue("ARROW_COLOUR");   //may be missing -- fall back to cyan
        if(col == null || col.equals("")) {
            col = Color.CYAN.getRGB() + "";
        }
        
        Color c = new Color(Integer.parseInt(col));
        
        this.lightMaterial = new GLMaterial(c);
        // The head is computed once, below, from these values. Later setter calls do not move the
        // points.
        headLengthRatio = 0.2f;
        headAngleDegrees = 55f;
        
        getArrowPoints(); //generate the arrow points vertices
        // Placeholder text is not used as the name.
        if(arrow.getText() != null && !arrow.getText().equals("") && !arrow.getText().equalsIgnoreCase("Arrow Text...")) {
           this.setName(arrow.getText());
        }
    }

    @Override
    public void drawAnnotation(GL4bc gl) {
        this.lightMaterial.draw(gl);
        gl.glBegin(GL4bc.GL_LINES);
        
        // The local origin is the arrow start, since transform translates to the annotation
        // position.
        gl.glVertex3f(0, 0, 0);
        gl.glVertex3fv(this.endCoord.getV(),0);
        
        gl.glVertex3fv(this.endCoord.getV(),0);
        gl.glVertex3fv(this.topArrowPoint.getV(),0);
        
        gl.glVertex3fv(this.endCoord.getV(),0);
        gl.glVertex3fv(this.bottomArrowPoint.getV(),0);             

        gl.glEnd();
    }

    private GLVertex getEndCoord(Arrow anno) {
        // On a profile layer, the end offset is the map x,y difference along the section, with the
        // height difference in z. Otherwise it is a plain x,y difference at z 0. y and z are
        // negated for scene orientation, and getType must be set.
        if( GLAnnotationFactory.getType().equals("PROFILE_LAYER") && GLAnnotationFactory.getCurrentSection() != null) {
            //get xy from mapline and arithmetic over the end- and start- points
            PointXY xy = GLAnnotationFactory.getCurrentSection().getXY(anno.getEndCoord().getX());
            PointXY xy2 = GLAnnotationFactory.getCurrentSection().getXY(anno.getStartCoord().getX());
            return new GLVertex((float)(xy.getX() - xy2.getX()), 
                   (float)-(xy.getY() - xy2.getY()),
                   (float)-(anno.getEndCoord().getY() - anno.getStartCoord().getY()));
        }
        else {
         return new GLVertex((float)(anno.getEndCoord().getX() - anno.getStartCoord().getX()), 
                 (float)-(anno.getEndCoord().getY() - anno.getStartCoord().getY()), 0);
        }
    }
    
    private void getArrowPoints() {
        // Undoes the y and z negation from getEndCoord.
        GLVector lineVector = new GLVector(endCoord.getX(), -endCoord.getY(), -endCoord.getZ());   //vector of the arrow's line in the x,y plane
        float lineHeadingDegrees = (float)(Math.toDegrees(Math.atan2(lineVector.getY(), lineVector.getX()))); //heading in degrees of the line of the arrow, measured from the +x axis
        // Example: end offset (3, 4) gives a heading of about 53.13° and a length of 5.
        float lineLength = (float)Math.sqrt((lineVector.getX()*lineVector.getX()) + (lineVector.getY()*lineVector.getY()));  //length of the line (proportional to vector length)

        // The shaft end, at (1 - ratio) along the line. With ratio 0.2 and length 5, the shaft is
        // 4 and the head is 1.
        GLVector headLengthVector = new GLVector(endCoord.getX() - (lineVector.getX()*headLengthRatio), 
                -endCoord.getY() - (lineVector.getY()*headLengthRatio), 
                -endCoord.getZ() - (lineVector.getZ()*headLengthRatio));  //vector representing the arrowhead length in the x,y plane
        float shaftLength = (float)Math.sqrt((headLengthVector.getX()*headLengthVector.getX()) + (headLengthVector.getY()*headLengthVector.getY()));
        float headLength = lineLength - shaftLength; //length of the head internal to the end of the line (proportional to vector length)
      
        // Example: a head of 1 at 55° gives sides of about 1 / 0.574 = 1.74.
        float arrowPointSideLength = (float)(headLength / Math.cos(Math.toRadians(headAngleDegrees)));     //length of one side of the arrowhead (proportional to vector length)
        
        float arrowPointSideAngleDegrees = 180 - headAngleDegrees - (90 - lineHeadingDegrees);    //signed angle in degrees of the side of the arrowhead
        GLVector arrowPointSideVector = new GLVector((float)(arrowPointSideLength * Math.cos(Math.toRadians(arrowPointSideAngleDegrees))), (float)(arrowPointSideLength * Math.sin(Math.toRadians(arrowPointSideAngleDegrees))), 0); //vector representing one side of the arrowhead in the x,y plane 
        // With a section, the head lies in the vertical plane. It takes y from the shaft end and z
        // from the side vector.
        if(GLAnnotationFactory.getType().equals("PROFILE_LAYER") && GLAnnotationFactory.getCurrentSection() != null) {
            bottomArrowPoint = new GLVertex(lineVector.getX() - arrowPointSideVector.getX(), -headLengthVector.getY(), -(lineVector.getZ() - arrowPointSideVector.getY()));          
        } else {
            bottomArrowPoint = new GLVertex(lineVector.getX() - arrowPointSideVector.getX(), -(lineVector.getY() - arrowPointSideVector.getY()), -lineVector.getZ());  //arrowhead point          
        }

        arrowPointSideAngleDegrees = 90-lineHeadingDegrees+(90-headAngleDegrees); //angle of opposite side of arrowhead is reversed due to internal angle about the line
        // sin and cos are swapped relative to the first side, mirroring it across the line.
        arrowPointSideVector = new GLVector((float)(arrowPointSideLength * Math.sin(Math.toRadians(arrowPointSideAngleDegrees))), (float)(arrowPointSideLength * Math.cos(Math.toRadians(arrowPointSideAngleDegrees))), 0); 
        if(GLAnnotationFactory.getType().equals("PROFILE_LAYER") && GLAnnotationFactory.getCurrentSection() != null) {
            topArrowPoint = new GLVertex(lineVector.getX() - arrowPointSideVector.getX(), -headLengthVector.getY(), -(lineVector.getZ() - arrowPointSideVector.getY()));          
        } else {
            topArrowPoint = new GLVertex(lineVector.getX() - arrowPointSideVector.getX(), -(lineVector.getY() - arrowPointSideVector.getY()), -lineVector.getZ());
        }
    }

    @Override
    public void transform(GL4bc gl) {
        // super.transform is not called, so only position, translation and scale apply.
        gl.glTranslatef(this.getPosX(), this.getPosY(), this.getPosZ());
        gl.glTranslatef(this.getTranslateX(), this.getTranslateY(), this.getTranslateZ());
        gl.glScalef(this.getScaleX(), this.getScaleY(), this.getScaleZ());          
    }

    /**
     * Returns the ratio of head to whole line, not an absolute length.
     */
    public float getHeadLength() {
        return headLengthRatio;
    }

    public void setHeadLength(float headLength) {
        this.headLengthRatio = headLength;
    }

    public float getHeadAngle() {
        return headAngleDegrees;
    }

    public void setHeadAngle(float headAngle) {
        this.headAngleDegrees = headAngle;
    }
    
    @Override
    public void setTransparency(float transparency) {
        // Material alpha is opacity, the complement of transparency.
        this.lightMaterial.setAlpha(1-transparency);
        super.setTransparency(transparency);
    }
}
