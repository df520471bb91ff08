/*
 * A Processing sketch that builds a line of text from a two-word chain loaded from words.txt.
 * setup stores each tab-separated line as a pile keyed by its word pair, picks a random starting
 * pair and shows that pile's followers as boxes in the right half of the window, each sized by its
 * count. Clicking a box appends that follower to the text, and doNext then makes the last two
 * words the new key. showme starts a PosMover for each follower, and draw advances these movers
 * and drops each one once it finishes.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import processing.core.PApplet;

public class markovlove extends PApplet {
	
	/**
	 * These are the animations in flight; draw removes each one as soon as its move reports that
	 * it is done.
	 */
	HashSet movers = new HashSet();
	/**
	 * Maps the key "first\tsecond" to the pile parsed from that line.
	 */
	HashMap bigmap = new HashMap();
	
	String buffer ="";
	
	ArrayList oldLines = new ArrayList();
	
	class Pos {
		float x,y;
		Pos(float x1, float y1){
			x = x1;
			y = y1;
		}
	
	}
	
	class PosMover {
	
		Pos start,end,stepcount;
		float steps = 15;
		float currentstep;
		float x,y;
		String word;
		
		PosMover(String wor, Pos s, Pos e){
			word = wor;
			start = s;
			end = e;
			x = start.x;
			y = start.y;
			currentstep = 1f;
		}
		
		public void draw(){
			
			
			text(word,x,y);
			
		}
		
		/**
		 * Linear interpolation over 15 steps, starting from step 1. For example, step 2 places the
		 * word at 13/15 of start plus 2/15 of end. At step 15 the method returns true and the
		 * position stays where step 14 left it.
		 */
		public boolean move() {
			
			currentstep+=1;
			
			if (currentstep >= steps){
				return true;
			}
			x = start.x * ((steps - currentstep)/steps) + end.x*(currentstep/steps);
			y = start.y * ((steps - currentstep)/steps) + end.y*(currentstep/steps);
			return false;
		}
		
	}
	
	Pos posA = new Pos(10,250);
	Pos posB;
		
	public void setup(){
		
		size(500,500);
		
		frameRate(30);
		
		String fontFile = "ARBERKLEY-24.vlw";
		
		textFont(loadFont(fontFile));
		
		String[] lines = loadStrings("words.txt");
		
		for (int i = 0 ; i < lines.length; i++ ){
			
			String[] parts = lines[i].split("\t");
			
			bigmap.put(parts[0] + "\t" + parts[1], new pile(parts));
		
		}
		
		// random(n) lies in [0, n), and parseInt truncates it, so this picks a line index from 0
		// to n-1.
		String startPair[] = lines[PApplet.parseInt(random(lines.length))].split("\t");
		
		firstWord = startPair[0];
		secondWord = startPair[1];
		
		// posB is where the second starting word begins. It is set only once, so every mover
		// starts from this point.
		posB = new Pos(
			posA.x + textWidth(firstWord + " "),
			posA.y			
		);
		
		currentLine = firstWord + " " + secondWord;
		
		
		doFirst();

	}
	
	String firstWord;
	String secondWord;
	
	pile currentPile;
	
	/**
	 * The key always exists here, because the pair came from a line that setup stored.
	 */
	public void doFirst(){
		
		String startKey = firstWord + "\t" + secondWord;
		
		currentPile = (pile) bigmap.get(startKey);
		
		currentPile.showme();
	}
	
	public void doNext(String ns){
		firstWord = secondWord;
		secondWord = ns;
		
		String nextKey = firstWord + "\t" + secondWord;
		
		currentPile = (pile) bigmap.get(nextKey);
		currentPile.showme();
	
	}
	
	String currentLine="";
	float lineHeight = 24f;
	
	
	public void draw(){
		
		background(200);
		fill(0);
		
		for (int i = 0 ; i < oldLines.size(); i++ ){
			text((String) oldLines.get(i),0,( i+1) * (lineHeight));
		}
		
		float lineTop = (oldLines.size()+1) * (lineHeight);
		
		text(currentLine,0,lineTop);
		
		currentPile.draw();
		
		// An explicit Iterator allows movers to be removed while the loop runs. A removed mover is
		// still drawn for this one last frame.
		for (Iterator iterator = movers.iterator(); iterator.hasNext();){
			PosMover mover = (PosMover) iterator.next();
			if (mover.move() == true){
				iterator.remove();
			}
			mover.draw();			
		}
	}
	
	/**
	 * val is the running total up to and including this word, and amount is the word's own count.
	 */
	class valAndWord {
		int val;
		String word;
		float amount,boxtop,boxheight;
		
		valAndWord(int v, String w, float a){
			val=v;word=w;amount=a;	
		}
	}
	
	class pile{
		
		public void showme( ){
			
			for (int i =0; i < valWords.size(); i++){
				valAndWord vw = (valAndWord) valWords.get(i);
				movers.add(new PosMover(vw.word, posB, new Pos(260, vw.boxtop + vw.boxheight/2 + 12)));
			}
		}
		
		
		String firstWord;
		String secondWord;
		int uniqs;
		int tot;
		int upto;
		ArrayList valWords = new ArrayList();
		
		// line layout: first word, second word, unique follower count, total, then follower/count pairs
		pile(String[] parts){
			
			firstWord = parts[0];
			secondWord = parts[1];
			// The line must hold 4 + 2*uniqs fields, or the loop below indexes past the end.
			uniqs = Integer.parseInt(parts[2]);
			tot = Integer.parseInt(parts[3]);
			
			upto = 0;
			
			for (int i =0 ; i < uniqs; i++){
			
				String thisword = parts [  ( 2*i) + 4 ];
				int val = Integer.parseInt( parts [  ( 2*i) + 5 ] );
				
				// For example, counts 3, 1, 2 give the values 3, 4, 6, and upto ends at 6.
				upto+=val;
				
				valWords.add(new valAndWord(upto, thisword,val));
				
			}
			
			// each follower gets a box height proportional to its share of the 500px column
			float upbox = 0;
			
			for (int i =0; i < valWords.size(); i++){
				
				valAndWord vw = (valAndWord) valWords.get(i);
				// With those counts the heights are 250, 83.3 and 166.7, and the tops are 0, 250
				// and 333.3.
				float boxh  = vw.amount * 500f / upto;
				vw.boxtop = upbox;
				vw.boxheight = boxh;
				upbox += boxh; 
			}
		}
		
		public void draw(){
			
			int selected = -1;
			
			for (int i =0; i < valWords.size(); i++){
			
				valAndWord vw = (valAndWord) valWords.get(i);
				
				fill(255);
				
				// The range is half-open, so a boundary pixel belongs to the lower box only.
				if (mouseX > 250 && mouseY >= vw.boxtop && mouseY < vw.boxtop + vw.boxheight){
				 
					fill(255,200,200);
					selected = i;
				}
				
				rect(250,vw.boxtop,250,vw.boxheight);
				
				float to = vw.boxtop + vw.boxheight/2 + 12;
				
				fill(0);
				
				text(vw.word,260,to);

			}
			
			// The hovered word is drawn again in red, over its black copy.
			if (selected != -1){
				
				valAndWord vw = (valAndWord) valWords.get(selected);
				fill(200,0,0);
			
				float to = vw.boxtop + vw.boxheight/2 + 12;
			
				text(vw.word,260,to);
			
			}
		}
		
		public String click() {
			
			for (int i =0; i < valWords.size(); i++){
			
				valAndWord vw = (valAndWord) valWords.get(i);
				if (mouseX > 250 && mouseY >= vw.boxtop && mouseY < vw.boxtop + vw.boxheight){
					return vw.word;
				}
			}
			
			// An empty string means the click hit no box.
			return "";
			
		}
		
		public String pickWord(){
		
			// pickedrandom ranges from 1 to upto, and the first running total at or above it wins.
			// With values 3, 4, 6, a roll of 1–3 picks the first word, 4 the second and 5–6 the
			// third.
			int pickedrandom =PApplet.parseInt(random(upto)) + 1 ;
		
			for (int i =0; i < valWords.size(); i++){
			
				valAndWord vw = (valAndWord) valWords.get(i);
				if (vw.val >= pickedrandom){
					return vw.word;
				}
			}
			
			return "!!!!";
		
			
		}
	}

	public void mouseReleased(){
		
		if (mouseX > 250){
				String newword = currentPile.click();
				// A miss, or a word whose new pair has no line in words.txt, chooses nothing.
				if (!bigmap.containsKey(secondWord + "\t" + newword)) return;
		
		// When the line would pass 250 pixels, it is moved to oldLines and the new word starts a
		// fresh line.
		float newwidth = textWidth(currentLine + " " + newword);
		
		if (newwidth > 250f){
			
			oldLines.add(currentLine);
			currentLine = newword;
			
		} else {
		
			currentLine=currentLine + " " + newword;
		
		}
		
		doNext(newword);
		
		}
		
	}
	
	
	static public void main(String args[]) {
		PApplet.main(new String[] { "--bgcolor=#D4D0C8","markovlove" });
	}
	
}
