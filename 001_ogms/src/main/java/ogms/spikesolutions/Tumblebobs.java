package ogms.spikesolutions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A small falling-blocks game in its own window: blocks from {@link BlockFactory} tumble down a
 * well, the arrow keys move (left, right, down) and turn (up) them, and full rows are cleared.
 */
@SuppressWarnings("serial")
public class Tumblebobs extends JFrame {

	private static final int COLS = 10;
	private static final int ROWS = 20;
	private static final int CELL = 24;

	private boolean[][] settled = new boolean[ROWS][COLS];
	private Block block;
	private int blockRow;
	private int blockCol;
	private Timer timer;

	private JPanel well = new JPanel() {
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D) g;
			g2d.setPaint(Color.darkGray);
			for (int row = 0; row < ROWS; row++) {
				for (int col = 0; col < COLS; col++) {
					if (settled[row][col]) {
						g2d.fillRect(col * CELL, row * CELL, CELL - 1, CELL - 1);
					}
				}
			}
			if (block != null) {
				block.draw(g2d, blockCol * CELL, blockRow * CELL, CELL);
			}
		}
	};

	public Tumblebobs() {
		super("Tumblebobs");
		well.setPreferredSize(new Dimension(COLS * CELL, ROWS * CELL));
		well.setBackground(Color.black);
		add(well);
		pack();
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				timer.stop();
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (block == null) return;
				if (e.getKeyCode() == KeyEvent.VK_LEFT && fits(blockRow, blockCol - 1)) blockCol--;
				if (e.getKeyCode() == KeyEvent.VK_RIGHT && fits(blockRow, blockCol + 1)) blockCol++;
				if (e.getKeyCode() == KeyEvent.VK_DOWN) step();
				if (e.getKeyCode() == KeyEvent.VK_UP) {
					block.rotate90();
					// a turn that does not fit is undone by turning the rest of the way round
					if (!fits(blockRow, blockCol)) {
						for (int i = 0; i < 3; i++) block.rotate90();
					}
				}
				well.repaint();
			}
		});
		newBlock();
		timer = new Timer(500, e -> step());
		timer.start();
		setVisible(true);
	}

	private void newBlock() {
		block = BlockFactory.getNewBlock();
		blockRow = 0;
		blockCol = (COLS - block.shape[0].length) / 2;
		if (!fits(blockRow, blockCol)) {
			block = null;
			setTitle("Tumblebobs - Game Over");
		}
	}

	/**
	 * Moves the block down one row, or settles it, clears full rows and starts the next block.
	 */
	private void step() {
		if (block == null) {
			timer.stop();
			return;
		}
		if (fits(blockRow + 1, blockCol)) {
			blockRow++;
		} else {
			for (int r = 0; r < block.shape.length; r++)
				for (int c = 0; c < block.shape[r].length; c++)
					if (block.shape[r][c]) settled[blockRow + r][blockCol + c] = true;
			clearFullRows();
			newBlock();
		}
		well.repaint();
	}

	private boolean fits(int row, int col) {
		for (int r = 0; r < block.shape.length; r++) {
			for (int c = 0; c < block.shape[r].length; c++) {
				if (block.shape[r][c]) {
					int wr = row + r, wc = col + c;
					if (wr >= ROWS || wc < 0 || wc >= COLS || settled[wr][wc]) return false;
				}
			}
		}
		return true;
	}

	private void clearFullRows() {
		for (int row = ROWS - 1; row >= 0; row--) {
			boolean full = true;
			for (int col = 0; col < COLS; col++) full &= settled[row][col];
			if (full) {
				for (int r = row; r > 0; r--) settled[r] = settled[r - 1];
				settled[0] = new boolean[COLS];
				row++; // look at the same row again, it now holds the row above
			}
		}
	}
}
