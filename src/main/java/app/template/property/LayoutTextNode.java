/*
 * Collects child text elements as its parent type does, but opens the layout pass's style for this
 * node and hands the children a new paint built from the given style with the underline flag
 * added. prepare does nothing here.
 */
package app.template.property;

import android.graphics.Paint;

import app.text.TextLayer.LayoutPass;
import com.example.app.scene.ElementTree;
import com.example.app.scene.Node;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * 
 * @hidden
 */
public class LayoutTextNode extends TextNode {

	public LayoutTextNode(Node parent) {
		super(parent);
	}
	
	@Override
	public void prepare() {
		
	}
	
	@Override
	public ArrayList<TextElement> collectChildren(ElementTree controller, Predicate<Node> filter, StyledPaint style){
		LayoutPass pass = (LayoutPass) controller;
		pass.applyStyle(this, style);
		StyledPaint p = new StyledPaint(style);
		p.setFlags(p.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		return this.collectFromChildren(pass, filter, p);
	}
}
