package com.dalmelia.cjanggi;

/**
 * The computer's search: negamax with alpha-beta pruning over a flat board (row*9 + col), on
 * Game's own move rules.
 */
public class javanat {
	Game g;// scratch board on which Game.decav and Game.chkjang run

	int Javafun(int side,int alpha,int beta,int pnt,int depth,boolean exchf,int[] pan,int[] gradf,int mode){
		if(g==null)g=new Game(null);
		for(int i=0;i<90;i++)g.pan[i/9][i%9]=pan[i];
		g.exchf=exchf;
		return search(side,alpha,beta,pnt,depth,gradf,mode);
	}

	// Best score for side. A king taken, or side 1 mated in mode 1, scores 9900 plus the plies
	// left, so the sooner counts more and any capture counts less.
	private int search(int side,int alpha,int beta,int pnt,int depth,int[] gradf,int mode){
		// Mode 1 still asks at the horizon whether side 1 has an escape.
		if(depth<=0&&(mode==0||side==0))return pnt;
		int[][] pan=g.pan;
		int[] cmove=new int[30];
		boolean moved=false;
		for(int r=0;r<10;r++)for(int c=0;c<9;c++){
			if(pan[r][c]==0||pan[r][c]/10!=side)continue;
			int n=g.decav(r,c,cmove);
			for(int i=0;i<n;i++){
				int y=cmove[i]/9,x=cmove[i]%9,h=pan[y][x],v=0;
				if(h%10==Game.KING)return 9900+depth;
				pan[y][x]=pan[r][c];pan[r][c]=0;
				// mode 1: side 0 only gives check, side 1 only escapes it
				boolean ok=mode==0||(side==0)==g.chkjang(0);
				if(ok&&depth>0)v=-search(1-side,-beta,-alpha,-(pnt+g.point[h%10]*gradf[depth]),depth-1,gradf,mode);
				pan[r][c]=pan[y][x];pan[y][x]=h;
				if(!ok)continue;
				if(depth<=0)return pnt;
				moved=true;
				if(v>alpha){
					alpha=v;
					if(alpha>=beta)return alpha;
				}
			}
		}
		if(!moved&&mode==1)return side==0?-9980:-(9900+depth);
		return moved?alpha:pnt;
	}
}
